/* The pages' few helpers around window.api (given by the native host once the page has loaded). */
function $(id) { return document.getElementById(id); }
function call(name, extra) { api.accessNative({name: name, extra: extra || {}}); }
function on(name, fn) { api.addEventListener({name: name}, function (ret) { fn(ret.value); }); }
function show(id, value) { $(id).textContent = typeof value === 'string' ? value : JSON.stringify(value); }
