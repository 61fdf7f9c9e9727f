package com.meltetro.mobile.ui.nativerender

/**
 * Lets scrolling content collapse the surrounding navigation chrome.
 */
internal interface ChromeScrollController {
  /**
   * This is a suspending call, so it must be made from a coroutine.
   */
  suspend fun collapse()
}
