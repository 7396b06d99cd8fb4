// The page side of AdvancedWebviewFragment's bridge: the app calls MercuryBridge._init with its
// platform once a page has loaded; buttons with data-call hand {payload} to the app's "Android".
var MercuryBridge = {
  _init: function (info) { document.getElementById("platform").textContent = info.platformName + " " + info.appVersion; },
  _bridge: function (kind, data) {}
};
document.addEventListener("click", function (e) {
  var call = e.target.getAttribute("data-call");
  if (call && window.Android) Android[call](JSON.stringify({payload: JSON.parse(e.target.getAttribute("data-payload"))}));
});
