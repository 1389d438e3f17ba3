// The summary's page in its plainest form (the preview and the milkdown page): setContent shows the markdown as text.
function setContent(arg) { document.getElementById('content').textContent = arg.data; }
