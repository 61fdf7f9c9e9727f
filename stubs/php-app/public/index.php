<?php
// The user's PHP app that the stand-in PHP runtime runs: it answers each route with a screen, a
// tree of nodes as JSON, and keeps its state in the app's storage.

$storage = getenv('APP_STORAGE') . '/persisted_data/storage/app/state.json';
$state = json_decode(@file_get_contents($storage) ?: '{}', true);
$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);

// Calls a native function of the app by name and returns its answer.
function native_call(string $method, array $params = []): array
{
    $context = stream_context_create(['http' => [
        'method' => 'POST',
        'header' => "Content-Type: application/json\r\n",
        'content' => json_encode(['method' => $method, 'params' => (object) $params]),
    ]]);
    return json_decode(file_get_contents(getenv('NATIVE_BRIDGE'), false, $context), true);
}

function node(string $type, array $props = [], array $children = [], ?array $layout = null): array
{
    static $id = 0;
    return ['type' => $type, 'id' => ++$id, 'props' => (object) $props, 'layout' => $layout, 'children' => $children];
}

function text(string $text, array $props = [], ?array $layout = null): array
{
    return node('text', ['text' => $text] + $props, [], $layout);
}

function button(string $label, array $props, string $hint = ''): array
{
    return node('pressable', $props + ['a11y_label' => $label, 'a11y_hint' => $hint, 'padding' => 10, 'align' => 0,
        'bg_color' => 0xFFE8DEF8, 'border_radius' => 8], [text($label)]);
}

function box(string $label, array $props, ?array $layout = null): array
{
    return node('column', $props + ['padding' => 8, 'align' => 0, 'border_color' => 0xFF6200EE, 'border_width' => 2],
        [text($label)], $layout);
}

function home(array $state): array
{
    $tab = fn (string $label, string $icon, array $props, array $screen) =>
        node('tab', ['label' => $label, 'icon' => $icon] + $props, [$screen]);
    $lines = array_map('text', array_values(array_filter([
        'Presses: ' . ($state['presses'] ?? 0),
        isset($state['query']) ? "Search #{$state['searches']}: {$state['query']}" : null,
        $state['prepare'] ?? null,
        $state['scan'] ?? null,
        $state['event'] ?? null,
    ])));
    $screen = node('column', ['padding' => 12, 'gap' => 8], [
        text('Welcome', ['font_size' => 22, 'text_align' => 1]),
        ...$lines,
        node('row', ['justify' => 3, 'gap' => 4], [
            box('Solid', []),
            box('Dashed', ['border_style' => 1]),
            box('Dotted', ['border_style' => 2]),
            box('Edges', ['border_t' => 1, 'border_r' => 4, 'border_b' => 1, 'border_l' => 4,
                'radius_tl' => 12, 'radius_tr' => 0, 'radius_br' => 12, 'radius_bl' => 0]),
        ]),
        node('row', ['wrap' => 1, 'gap' => 4], array_map(fn ($tag) => box($tag, [], ['widthMode' => 0, 'width' => 80]),
            ['Alpha', 'Bravo', 'Charlie', 'Delta', 'Echo', 'Foxtrot', 'Golf'])),
        node('row', ['gap' => 4], [
            text('A long label that gives up its width before the price does', [], ['minWidth' => 400]),
            text('$ 9.99', ['text_align' => 2], ['widthMode' => 0, 'width' => 64]),
        ]),
        node('row', [], [
            text('Fixed 100', [], ['widthMode' => 0, 'width' => 100]),
            text('Half the row', [], ['widthMode' => 3, 'width' => 50]),
        ]),
        node('stack', ['bg_color' => 0xFFEEEEEE, 'padding' => 8], [
            text('A stack with a corner tag'),
            text('New', ['bg_color' => 0xFFB00020, 'color' => 0xFFFFFFFF],
                ['positionType' => 1, 'positionTop' => -0.0, 'positionRight' => -0.0]),
        ]),
        node('row', ['gap' => 8, 'wrap' => 1], [
            button('Press me', ['on_press' => 3], 'Counts presses'),
            button('Open details', ['href' => '/detail']),
            button('Prepare scanner', ['on_press' => 4]),
            button('Scan barcode', ['on_press' => 5]),
            button('Crash PHP', ['href' => '/crash']),
        ]),
    ]);
    return node('root', [], [
        node('top_bar_title', ['text' => 'Home', 'large' => true, 'search' => true,
            'search_placeholder' => 'Search', 'search_cb' => 2, 'search_debounce_ms' => 400]),
        node('top_bar_action', ['icon' => 'refresh', 'label' => 'Refresh', 'on_press' => 1]),
        node('drawer', [], [node('column', ['padding' => 16, 'gap' => 8], [
            text('Menu', ['font_size' => 20]),
            button('Details', ['href' => '/detail']),
        ])]),
        node('tabs', ['active_color' => 0xFF6200EE, 'text_color' => 0xFF555555], [
            $tab('Home', 'home', [], $screen),
            $tab('Scans', 'qr_code', ['badge' => '2'], node('column', ['padding' => 16], [
                text('Your scans'), text($state['event'] ?? 'Nothing scanned yet'),
            ])),
            $tab('News', 'newspaper', ['news' => true], text('No news today', ['padding' => 16])),
            $tab('Secret', 'lock', ['hidden' => true], text('Hidden')),
        ]),
        node('bottom_bar', [], [text('Refreshed ' . ($state['refreshes'] ?? 0) . ' times',
            ['text_align' => 1, 'padding' => 4, 'bg_color' => 0xFFF3EDF7])]),
    ]);
}

function detail(array $state): array
{
    $items = array_map(fn ($i) => text("Item $i", ['padding' => 12]), range(1, 40));
    return node('root', [], [
        node('top_bar_title', ['text' => 'Details', 'large' => true]),
        node('column', ['bg_color' => 0xFFFFFBFE], [
            button('Like', ['on_press' => 6]),
            text('Likes: ' . ($state['likes'] ?? 0), ['padding' => 12]),
            ...$items,
        ]),
    ]);
}

$screen = 'home';
if ($path === '/_native/callback') {
    $value = $_GET['value'] ?? '';
    switch ((int) $_GET['id']) {
        case 1: $state['refreshes'] = ($state['refreshes'] ?? 0) + 1; break;
        case 2: $state['query'] = $value; $state['searches'] = ($state['searches'] ?? 0) + 1; break;
        case 3: $state['presses'] = ($state['presses'] ?? 0) + 1; break;
        case 4: $state['prepare'] = 'Prepare: ' . json_encode(native_call('Barcode.Prepare')['data']); break;
        case 5: $state['scan'] = 'Scan: ' . json_encode(native_call('Barcode.Scan')['data']); break;
        case 6: $state['likes'] = ($state['likes'] ?? 0) + 1; $screen = 'detail'; break;
    }
} elseif ($path === '/_native/event') {
    $event = substr(strrchr($_GET['event'], '\\'), 1);
    $payload = json_decode($_GET['payload'], true);
    $state['event'] = $event === 'BarcodeScanned'
        ? "Scanned: {$payload['code']} (format {$payload['format']})"
        : "Cancelled: {$payload['reason']}" . (empty($payload['detail']) ? '' : " - {$payload['detail']}");
} elseif ($path === '/detail') {
    $screen = 'detail';
} elseif ($path === '/crash') {
    // PHP dies part-way through the response.
    header('Content-Length: 1000');
    echo 'Crashing part-way';
    while (ob_get_level()) ob_end_flush();
    flush();
    posix_kill(getmypid(), 9);
}

file_put_contents($storage, json_encode($state));
header('Content-Type: application/json');
echo json_encode($screen($state), JSON_PRESERVE_ZERO_FRACTION);
