<?php
// A PHP app whose every route dies part-way through its response.
header('Content-Length: 100');
echo 'Dying part-way';
while (ob_get_level()) ob_end_flush();
flush();
posix_kill(getmypid(), 9);
