// Stand-in for the Tectonic SDK's JavaScript core (the vendor's code, served by its voting server
// as /js/<sdkCore>.js): defines the global TecApi that TecService runs in V8. It keeps the voting
// variables in step with stubs/tectonic/server.py over a websocket (JSON messages, see server.py)
// and uses only the globals that Java gives it: setTimeout, setInterval/clearInterval, WebSocket +
// bindws, returnJson, localStorage and tecEnv.
var TecApi = (function () {
    var CALL_TIMEOUT = 10000, HEARTBEAT = 5000, RETRY = 3000;
    var vars = {}, overrides = {}, pending = {}, nextId = 1;
    var ws = null, connected = false, online = true, initCallback = null, lastSeen = 0;

    function error(code, message) {
        return {message: message, details: {code: code, message: message}};
    }

    // ANDROID_ID, or an id of this install kept in localStorage.
    function deviceId() {
        var id = tecEnv.getDeviceId() || localStorage.getItem('installId');
        if (!id) {
            id = 'install-' + new Date().getTime() + '-' + Math.floor(Math.random() * 1000000);
            localStorage.setItem('installId', id);
        }
        return id;
    }

    // The first answer goes to init's callback, later changes to tecEnv.setConnected.
    function setConnected(value) {
        connected = value;
        if (initCallback) {
            var cb = initCallback;
            initCallback = null;
            cb(value);
        } else {
            tecEnv.setConnected(value);
        }
    }

    function connect() {
        if (ws || !online) return;
        var socket = new WebSocket(overrides.socketUrl || tecEnv.getConfig().socketUrl);
        socket.onopen = function () {
            lastSeen = new Date().getTime();
            socket.send(JSON.stringify({type: 'hello', serviceId: tecEnv.getServiceId(), deviceId: deviceId(),
                source: tecEnv.getSource(), sdkVersion: tecEnv.getNativeSDKVersion(), connection: tecEnv.getConnectionType()}));
            setInterval(heartbeat, HEARTBEAT);
        };
        socket.onmessage = function (event) {
            lastSeen = new Date().getTime();
            receive(JSON.parse(event.data));
        };
        socket.onerror = function (event) {
            tecEnv.logMessage('socket error ' + event.code + ': ' + event.reason);
        };
        socket.onclose = function () {
            closed(socket);
        };
        ws = TecApi._ws = socket;
        bindws(socket);
    }

    // Ends the connection from this side (offline, or the server fell silent).
    function drop() {
        var socket = ws;
        if (socket) {
            socket.close();
            closed(socket);
        }
    }

    function closed(socket) {
        if (ws !== socket) return;
        ws = TecApi._ws = null;
        clearInterval();
        for (var id in pending) finish(id, error(503, 'The voting service is not reachable'), null);
        if (connected || initCallback) setConnected(false);
        if (online) setTimeout(connect, RETRY);
    }

    function heartbeat() {
        if (new Date().getTime() - lastSeen > 2 * HEARTBEAT) {
            tecEnv.logMessage('no answer from the voting service, reconnecting');
            drop();
        } else if (ws) {
            ws.send(JSON.stringify({type: 'ping'}));
        }
    }

    function receive(msg) {
        if (msg.type === 'state') {
            vars = msg.vars;
            setConnected(true);
        } else if (msg.type === 'vars') {
            for (var path in msg.changes) assign(path, msg.changes[path]);
            tecEnv.variablesUpdated(msg.changes);
        } else if (msg.type === 'result') {
            finish(msg.id, msg.error || null, msg.data || null);
        }
    }

    function assign(path, value) {
        var keys = path.split('.'), target = vars;
        for (var i = 0; i < keys.length - 1; i++) {
            target = target[keys[i]] = target[keys[i]] || {};
        }
        target[keys[keys.length - 1]] = value;
    }

    function finish(id, err, data) {
        var cb = pending[id];
        if (!cb) return;
        delete pending[id];
        cb(err, data);
    }

    return {
        _ws: null,
        init: function (cb) {
            initCallback = cb;
            overrides = localStorage.getItem('overrides') || {};
            connect();
        },
        getVars: function () {
            return vars;
        },
        getOverrides: function () {
            return overrides;
        },
        // Used from the next connection on.
        setOverrides: function (o) {
            overrides = o;
            localStorage.setItem('overrides', o);
        },
        onOnline: function () {
            online = true;
            connect();
        },
        onOffline: function () {
            online = false;
            drop();
        },
        call: function (name, params, cb) {
            if (!ws || !connected) {
                cb(error(503, 'The voting service is not reachable'), null);
                return;
            }
            var id = nextId++;
            pending[id] = cb;
            ws.send(JSON.stringify({type: 'call', id: id, name: name, params: params}));
            setTimeout(function () {
                finish(id, error(504, 'The voting service did not answer'), null);
            }, CALL_TIMEOUT);
        }
    };
})();
