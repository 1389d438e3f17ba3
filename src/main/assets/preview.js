// The summary preview page in its plainest form (jseditor/index_preview.html): setContent shows the markdown as text.
function setContent(arg) { document.getElementById('content').textContent = arg.data; }
