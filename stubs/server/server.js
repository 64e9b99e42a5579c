// Stand-in for the app's server and identity service, which can't be had here: Node's http module
// only, its data in memory from data.json beside it, every answer made from that data and the request.
// Usage: node server.js [port]   (default 18089, on 127.0.0.1)
const http = require('http');
const crypto = require('crypto');
const data = JSON.parse(require('fs').readFileSync(__dirname + '/data.json', 'utf8'));
const tokens = {};
const metrics = [];

const publicUser = u => ({userId: u.userId, userName: u.userName, firstName: u.firstName, lastName: u.lastName});
const byEmail = email => data.users.find(u => u.userName.toLowerCase() === String(email).toLowerCase());
const byId = id => data.users.find(u => u.userId === String(id));
const roomFor = userId => r => Object.assign({}, r, {memberCount: r.userIds.length, isMember: r.userIds.includes(Number(userId))});
const ids = value => (value || '').split(',').filter(s => s);

function route(method, path, q, body, headers) {
  let m;
  if (method === 'POST' && path === '/v2/authenticate') {
    const user = byEmail(body.email);
    if (!user) return [400, {code: 1405, message: 'This email address does not have access to the event.'}];
    if (user.disabled) return [400, {code: 1403, message: 'This account is disabled.'}];
    if (user.password && !body.password) return [400, {code: 1404, message: 'This account needs a password.'}];
    if (user.password && user.password !== body.password) return [400, {code: 1401, message: 'Wrong password.'}];
    return [200, [publicUser(user)]];
  }
  if (method === 'POST' && path === '/v2/authenticate/guest') {
    const guest = {userId: String(data.users.length + 1), userName: 'guest-' + body.installId, firstName: 'Guest'};
    data.users.push(guest);
    return [200, [publicUser(guest)]];
  }
  if (method === 'POST' && path === '/v2/authenticate/branch') {
    const user = byId(data.branchTokens[body.token]);
    return user ? [200, [publicUser(user)]] : [400, {code: 1406, message: 'Unknown referral token.'}];
  }
  if (method === 'POST' && path === '/identity/token') {
    const user = q.grant_type === 'password' && byEmail(q.username);
    const invalid = description => [400, {error: 'invalid_grant', error_description: description}];
    if (!user || !user.password || user.password !== q.password) return invalid('The user credentials are invalid.');
    if (user.locked) return invalid('The account is locked.');
    if (user.expired) return invalid('The password has expired.');
    const token = crypto.randomBytes(16).toString('hex');
    tokens[token] = user.userId;
    return [200, {access_token: token, refresh_token: crypto.randomBytes(16).toString('hex'), expires_in: 3600}];
  }
  if (method === 'GET' && path === '/identity/me') {
    const user = byId(tokens[(headers.authorization || '').replace(/^Bearer /, '')]);
    return user ? [200, publicUser(user)] : [401, {error: 'invalid_token'}];
  }
  if (path === '/v2/metrics') {
    if (method === 'POST') metrics.push(body);
    return [200, method === 'POST' ? {} : metrics];
  }
  if (method === 'GET' && path === '/v2/rooms') {
    return [200, data.rooms.filter(r => r.type === 'TOPIC' || r.userIds.includes(Number(q.userId))).map(roomFor(q.userId))];
  }
  if (method === 'GET' && path === '/v2/rooms/details') {
    return [200, data.rooms.filter(r => ids(q.ids).includes(r.id)).map(roomFor(q.userId))];
  }
  if (method === 'POST' && (m = path.match(/^\/v2\/rooms\/(\w+)\/join$/))) {
    const room = data.rooms.find(r => r.id === m[1] && r.type === 'TOPIC');
    if (!room) return [404, {code: 1407, message: 'No such channel.'}];
    if (!room.userIds.includes(Number(body.userId))) room.userIds.push(Number(body.userId));
    return [200, roomFor(body.userId)(room)];
  }
  if (method === 'POST' && (m = path.match(/^\/v2\/rooms\/(\w+)\/messages$/))) {
    const message = Object.assign({}, body, {roomId: Number(m[1])});
    data.messages.push(message);
    return [200, message];
  }
  if (method === 'GET' && path === '/v2/messages') {
    return [200, data.messages.filter(msg => ids(q.roomIds).includes(String(msg.roomId)))];
  }
  if (method === 'GET' && path === '/v2/users/blocked') {
    return [200, (data.blocked[q.userId] || []).map(byId).filter(u => u).map(u => Object.assign(publicUser(u), {blocked: true}))];
  }
  if (method === 'GET' && path === '/v2/users') {
    return [200, (q.ids ? ids(q.ids).map(byId).filter(u => u) : data.users).map(publicUser)];
  }
  if (method === 'GET' && path === '/privacy') {
    return [200, {title: 'Privacy policy', text: 'Only what the event needs is kept.'}];
  }
  return [404, {code: 404, message: 'Unknown call ' + method + ' ' + path}];
}

http.createServer((req, res) => {
  let raw = '';
  req.on('data', chunk => raw += chunk);
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const q = Object.fromEntries(url.searchParams);
    let body = {};
    if ((req.headers['content-type'] || '').startsWith('application/x-www-form-urlencoded')) {
      Object.assign(q, Object.fromEntries(new URLSearchParams(raw)));
    } else if (raw) {
      body = JSON.parse(raw);
    }
    const [status, answer] = route(req.method, url.pathname, q, body, req.headers);
    res.writeHead(status, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(answer));
  });
}).listen(Number(process.argv[2] || 18089), '127.0.0.1');
