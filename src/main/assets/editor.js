// The summary editors' page in its plainest form (milkdown/container.html, vditor/index.html): the
// markdown as text in a textarea, with the functions the editor fragments call (setContent,
// getContent, and the toolbar's: on the lines or the text the selection takes).
var editor = document.getElementById('editor');
function setContent(arg) { editor.value = arg.data; return true; }
function getContent() { return editor.value; }
function editLines(edit) {
  var value = editor.value;
  var start = value.slice(0, editor.selectionStart).lastIndexOf('\n') + 1;
  var end = value.indexOf('\n', editor.selectionEnd);
  if (end < 0) end = value.length;
  editor.setRangeText(value.slice(start, end).split('\n').map(edit).join('\n'), start, end, 'select');
}
function wrap(mark) {
  var start = editor.selectionStart, end = editor.selectionEnd;
  editor.setRangeText(mark + editor.value.slice(start, end) + mark, start, end, 'select');
}
function heading(level) { editLines(function (line) { return '#'.repeat(level) + ' ' + line.replace(/^#+ ?/, ''); }); }
function bold() { wrap('**'); }
function strike() { wrap('~~'); }
function italic() { wrap('*'); }
function bulletList() { editLines(function (line) { return '- ' + line; }); }
function orderedList() { editLines(function (line, i) { return (i + 1) + '. ' + line; }); }
function indent() { editLines(function (line) { return '  ' + line; }); }
function outdent() { editLines(function (line) { return line.replace(/^ {1,2}/, ''); }); }
