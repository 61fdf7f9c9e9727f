/*
 * Draws whichever level is on top of the NavigationCoordinator from its cached root node. Because
 * the stack and cache are snapshot state, a push, show, reset or back recomposes it. Only the
 * first child of each special type counts. State that should start fresh on a new level is
 * remembered with the URI as its key.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontFamily
import com.meltetro.mobile.ui.MaterialIcon
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The current navigation level: the top bar over the level's screen or, when its root has tabs,
 * over the selected tab's pane and the bottom navigation bar; all inside the side drawer when the
 * root has one. The root's children "top_bar_title" and "top_bar_action" make the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NativeRootScreen(coordinator: NavigationCoordinator) {
    val uri = coordinator.currentUri
    // Draws nothing while the current URI has no cached root, as before the first route answers.
    val root = coordinator.rootNodeCache[uri] ?: return
    fun child(type: String) = root.children.firstOrNull { it.type == type }
    val hosts = root.children.filter { NativeRootHostRegistry.consumes(it.type) }
    val title = child("top_bar_title")
    val tabs = hosts.firstOrNull { it.type == NativeRootHostRegistry.TABS }
    val drawer = hosts.firstOrNull { it.type == NativeRootHostRegistry.DRAWER }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Each level's top bar starts expanded.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(remember(uri) { TopAppBarState(-Float.MAX_VALUE, 0f, 0f) })
    val chrome: ChromeScrollController = remember(scrollBehavior) { TopBarChromeScrollController(scrollBehavior) }
    // These three maps are held for this screen's whole life, across levels, and only handed on to
    // LevelContent and NativeRootTabsPaneContent; nothing here reads or clears them.
    val levelNodes = remember { HashMap<String, NativeUINode>() }
    // Keyed on the URI only. A new level starts at the tabs' "selected" prop, or 0 if that is
    // absent or there are no tabs. A redraw of the same level keeps the user's tab.
    val selection = remember(uri) { mutableIntStateOf(tabs?.props?.getInt("selected") ?: 0) }
    val screenPaddings = remember { HashMap<String, PaddingValues>() }
    val paneNodes = remember { HashMap<String, Pair<NativeUINode?, NativeUINode?>>() }
    // Enabled only above the first level; at the first level, system back gets its default
    // handling.
    BackHandler(coordinator.depth > 1) { coordinator.back() }

    // With no title node the props are empty, so every read below returns its default.
    val titleProps = title?.props ?: GenericProps(JSONObject())
    // The same colour goes to both the container and the scrolled container, so the bar keeps its
    // colour while collapsing.
    val barColor = if (titleProps.has("bg_color")) argbToComposeColor(titleProps.getInt("bg_color"))
    else MaterialTheme.colorScheme.surface
    val navBar = NavBarContent(
        hideNavBar = titleProps.getBool("hidden"),
        barContainerColor = barColor,
        useLargeTitle = titleProps.getBool("large"),
        titleContent = { Text(titleProps.getString("text")) },
        navIconContent = {
            if (coordinator.depth > 1) IconButton(onClick = { coordinator.back() }) {
                if (tabs != null) NativeRootTabsBackIcon() else NativeRootStackBackIcon()
            } else if (drawer != null) IconButton(onClick = { scope.launch { drawerState.open() } }) {
                MaterialIcon(name = "menu", contentDescription = "Open drawer")
            }
        },
        barColors = TopAppBarDefaults.topAppBarColors(containerColor = barColor, scrolledContainerColor = barColor),
        scrollBehavior = scrollBehavior,
        hasSearch = titleProps.getBool("search"),
        hasTitle = title != null,
        searchPlaceholder = titleProps.getString("search_placeholder"),
        searchOnQueryCb = titleProps.getInt("search_cb"),
        activeNode = title ?: root,
        searchDebounceMs = titleProps.getInt("search_debounce_ms", 300),
        actions = root.children.filter { it.type == "top_bar_action" },
    )

    // Swiping the drawer open works only when the level has a drawer.
    ModalNavigationDrawer(
        // The sheet stays on levels without a drawer, so that the closed drawer keeps its place.
        drawerContent = {
            ModalDrawerSheet {
                if (drawer != null) {
                    IconButton(onClick = { scope.launch { drawerState.close() } }) { NativeNavRenderersCloseIcon() }
                    drawer.children.forEach { NodeView(it) }
                }
            }
        },
        drawerState = drawerState,
        gesturesEnabled = drawer != null,
    ) {
        // The nested scroll connection lets scrolling content collapse the top bar through the
        // same scroll behavior.
        Scaffold(
            modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = { navBar() },
            bottomBar = {
                if (tabs != null) NavigationBar {
                    // Hidden tabs are dropped, but the others keep their original index. With tabs
                    // A, hidden B and C, pressing C sets the selection to 2.
                    NavigationTabItems(
                        visibleTabEntries = tabs.children.withIndex()
                            .filter { !it.value.props.getBool("hidden") }.map { it.index to it.value },
                        activateTabAt = { selection.intValue = it },
                        selection = selection,
                        chromeFontFamily = FontFamily.Default,
                        activeColorArgb = tabs.props.getInt("active_color"),
                        textColorArgb = tabs.props.getInt("text_color"),
                    )
                }
            },
        ) { padding ->
            if (tabs != null) {
                // Each tab's screen is the first child of its "tab" node.
                val targetKey = "$uri#${selection.intValue}"
                // getOrNull gives a null screen when the selection is past the last tab.
                val screen = tabs.children.getOrNull(selection.intValue)?.children?.firstOrNull()
                val pane = NativeRootTabsPaneContent(targetKey, screenPaddings, padding, screen, child("bottom_bar"), paneNodes)
                // The key combines the URI and the tab index, so both a tab switch and a level
                // change animate.
                AnimatedContent(targetState = targetKey, label = "tabs") { key -> pane(this, key) }
            } else {
                // Each animated slot remembers its own scroll state, so levels do not share a
                // scroll position.
                AnimatedContent(targetState = uri, label = "levels") { levelUri ->
                    val scrollState = rememberScrollState()
                    // Scrolled content collapses the top bar.
                    LaunchedEffect(scrollState) {
                        // snapshotFlow emits only on change, so collapse runs when the content
                        // first leaves the top; scrolling back up does not expand the bar here.
                        snapshotFlow { scrollState.value > 0 }.collect { if (it) chrome.collapse() }
                    }
                    // levelUri is the level this slot draws. During a transition it can differ
                    // from the current uri passed after it.
                    LevelContent(coordinator, levelUri, levelNodes, Modifier.verticalScroll(scrollState), padding, uri, null)()
                }
            }
        }
    }
}
