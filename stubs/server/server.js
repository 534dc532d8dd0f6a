// Stand-in for the library's backend, which can't be had here: the DPS REST API
// (<org>.synevik.<domain>), its three socket.io servers, the knowledge base (<org>.crunch.<domain>),
// the bot gateway (gateway.synevik.<domain>), file storage and an oEmbed endpoint, all in memory
// over HTTPS on one port. /__operator/* plays the support team's side for tests (see README.md).
'use strict';
const fs = require('fs');
const https = require('https');
const path = require('path');
const crypto = require('crypto');
const zlib = require('zlib');
const socketIo = require('socket.io');

const PORT = Number(process.env.PORT) || 8443;
const BIND = process.env.BIND || '127.0.0.1';
const TOKEN_TTL = Number(process.env.TOKEN_TTL) || 3600;
const KB = JSON.parse(fs.readFileSync(path.join(__dirname, 'kb.json'), 'utf8'));

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };
const now = () => Date.now();
// Times go out as "seconds.millis" text, one of the forms the library's TimeData parser reads.
const t = (ms) => (ms == null ? null : (ms / 1000).toFixed(3));
const iso = (ms) => new Date(ms).toISOString();
const hex = (n) => crypto.randomBytes(n).toString('hex');

// ---------------------------------------------------------------- state
let state;
const files = new Map(); // upload id -> { bytes, mime }

function seed() {
  const profileField = (attribute, required) => ({ attribute, visible: true, required, phrase_key: attribute });
  return {
    seq: {},
    orgs: {
      demo: {
        name: 'demo', chatEnabled: true,
        agents: [
          { id: 1, full_name: 'Anna Agent', avatar: null, role: 'admin', locale: 'en', is_online: true, is_disabled: false, is_visible: true, visible_in_chat: true, blocked: false },
          { id: 2, full_name: 'Boris Agent', avatar: null, role: 'agent', locale: 'en', is_online: false, is_disabled: false, is_visible: true, visible_in_chat: true, blocked: false },
        ],
        departments: [{ id: 1, name: 'Sales', agents: [1] }, { id: 2, name: 'Support', agents: [2] }],
      },
    },
    apps: {
      1: {
        id: 1, org: 'demo', secret: 'demo-secret', customerAuthenticationSecret: 'demo-customer-secret',
        attributes: {
          name: 'Demo Android', display_name: 'Demo Support', platform: 'android', is_active: true,
          allow_file_attachment: true, tabs_option: 1, show_default: 1, white_label: false,
          gdpr_acceptance: false, gdpr_acceptance_offline: false, gdpr_policy_link: 'https://demo.synevik.test/privacy',
          disable_end_chat_option: false, waiting_message: true, sound_disabled: false, icon: null,
          chat_customer_profile: {
            online: { is_enabled: false, settings: [profileField('name', true), profileField('email', true)] },
            offline: { is_enabled: false, settings: [profileField('name', false), profileField('email', true), profileField('phone', false)] },
          },
        },
      },
    },
    customers: [], devices: [], events: [], tokens: [], chats: [], messages: [],
    chatRatings: [], kbRatings: [], uploads: [], broadcastEvents: [], botReplies: [],
    typing: [], registrations: [], socketEvents: [], requests: [],
    kbViews: {},
  };
}
const nextId = (kind, start = 1) => (state.seq[kind] = (state.seq[kind] || start - 1) + 1);
const push = (list, item, max = 1000) => { list.push(item); if (list.length > max) list.shift(); return item; };

// ---------------------------------------------------------------- lookups and JSON shapes
const org = (name) => state.orgs[name] || fail(404, `unknown organization ${name}`);
const appOf = (id) => state.apps[id] || fail(404, `unknown application ${id}`);
const customerById = (id) => state.customers.find((c) => c.id === Number(id)) || fail(404, `unknown customer ${id}`);
const chatById = (id) => state.chats.find((c) => c.id === Number(id)) || fail(404, `unknown chat ${id}`);
const messageById = (id) => state.messages.find((m) => m.id === Number(id)) || fail(404, `unknown message ${id}`);
const agentById = (o, id) => o.agents.find((a) => a.id === Number(id)) || fail(404, `unknown agent ${id}`);
const chatMessages = (chat) => state.messages.filter((m) => m.chat === chat.id);
const unreadOf = (chat) => chatMessages(chat).filter((m) => m.from === 'agent' && m.type !== 'tech' && !m.read).length;
const customerChats = (c) => state.chats.filter((ch) => ch.customer === c.id);
const unreadChatsOf = (c) => customerChats(c).filter((ch) => unreadOf(ch) > 0).length;
const teamOnline = (o) => o.agents.some((a) => a.is_online && !a.is_disabled);

function agentJson(a) {
  const { id, avatar, role, full_name, locale, is_online, is_disabled, is_visible, visible_in_chat } = a;
  return { id, avatar, role, full_name, locale, is_online, is_disabled, is_visible, visible_in_chat };
}

function applicationJson(app) {
  const o = org(app.org);
  const attributes = {
    api_code: '', api_instruction: '', api_instruction_subject: '', gcm_api_key: '', secret: '',
    ...app.attributes,
  };
  return {
    data: { type: 'applications', id: app.id, attributes, customer_authentication_secret: app.customerAuthenticationSecret },
    included: [],
    agents: {
      data: Object.fromEntries(o.agents.map((a) => [String(a.id), agentJson(a)])),
      meta: { notify: { event_id: `organization[${o.name}].team_online.changed`, valid_until: Math.floor(now() / 1000) + 86400, signature: hex(16) } },
    },
    is_mobile: true,
    is_team_online: teamOnline(o),
    is_chat_visible: o.chatEnabled,
    operating_hours: null,
  };
}

const hcUserJson = (c) => ({
  id: c.id, name: c.name, email: c.email, phone: c.phone, company: c.company, user_id: c.user_id,
  custom_data: c.custom_data, blocked: c.blocked, first_seen: iso(c.createdAt), source: 'android', referrer: null, firedTriggers: [],
});

function deviceJson(d) {
  const c = customerById(d.customer);
  return {
    data: { type: 'devices', id: d.id, attributes: { secret: d.secret, country: '', city: '', push_token: d.push_token || '' } },
    included: [{ id: String(c.id), type: 'customers', attributes: hcUserJson(c) }],
  };
}

function customerJson(c) {
  const device = [...state.devices].reverse().find((d) => d.customer === c.id);
  return {
    id: c.id, name: c.name, email: c.email || '', phone: c.phone, company: c.company, userId: c.user_id,
    deviceId: device ? device.id : 0, generatedName: `Customer ${c.id}`, firstSeen: t(c.createdAt), createdWith: 'android',
    country: null, city: null, region: '', regionCode: '', locale: c.locale || '', lastSeen: t(c.lastSeen),
    blocked: c.blocked, unsubscribed: c.unsubscribed, online: c.online, hasChats: customerChats(c).length > 0,
    links: {}, color: c.color,
  };
}

function messageJson(m) {
  const chat = chatById(m.chat);
  const o = {
    id: m.id, chat: m.chat, broadcastChat: chat.broadcast ? chat.id : 0, cid: m.cid || null, subject: m.subject || null,
    agent: m.agent || null, read: m.read, edited: m.edited, createdAt: t(m.createdAt), updatedAt: t(m.updatedAt),
    customerNotified: false, externalId: m.externalId || null, accessibleByCustomers: true,
    type: m.type, from: m.from, text: m.text || null, markdownText: m.markdownText || null,
    htmlText: m.htmlText || null, emailText: m.emailText || null,
  };
  for (const k of ['parameters', 'content', 'file', 'attachments', 'techData', 'broadcast']) if (m[k]) o[k] = m[k];
  if (m.botReply) o.optionSelectionReply = m.botReply;
  return o;
}

function chatJson(ch) {
  const msgs = chatMessages(ch);
  const last = msgs[msgs.length - 1];
  return {
    id: ch.id, broadcastChat: ch.broadcastChat || null, heardFrom: null, dateToSort: t(ch.lastMessageAt),
    status: ch.status, applicationId: ch.app, createdAt: t(ch.createdAt), lastMessageAt: t(ch.lastMessageAt),
    lastMessage: last ? messageJson(last) : null, customer: customerJson(customerById(ch.customer)),
    agent: ch.agent || null, lastCommunicatedAgentId: ch.communicatedAgents[ch.communicatedAgents.length - 1] || null,
    communicatedAgents: ch.communicatedAgents, closedBy: ch.closedBy || null, closedAt: t(ch.closedAt),
    lastCustomerSubject: ch.lastCustomerSubject || null, notes: ch.notes || null,
    unreadMessagesCount: unreadOf(ch), type: ch.broadcast ? 'broadcastChat' : null, rating: ch.rating || null,
    department: ch.department || null,
  };
}

const chatChangedJson = (ch) => ({ id: ch.id, lastMessageAt: t(ch.lastMessageAt), status: ch.status, agent: ch.agent || null, unreadMessagesCount: unreadOf(ch) });

// ---------------------------------------------------------------- socket.io (Engine.IO 3)
const ios = [];
function emit(event, data) {
  let delivered = 0;
  for (const io of ios) {
    const room = io.sockets.adapter.rooms[event];
    delivered += room ? room.length : 0;
    io.to(event).emit(event, data);
  }
  push(state.socketEvents, { event, data, delivered, at: now() });
}

function attachSockets(server) {
  for (const p of ['/socket.io', '/service-socket.io', '/onliner']) {
    const io = socketIo(server, { path: p, serveClient: false, destroyUpgrade: false });
    io.on('connection', (s) => {
      s.on('subscribe', (d) => { const id = d && (d.event_id || d); if (typeof id === 'string') s.join(id); });
      s.on('register', (d) => {
        const tok = d && state.tokens.find((x) => x.access_token === d.secret && !x.revoked);
        if (tok) { const c = customerById(tok.customer); c.online = true; c.lastSeen = now(); }
        push(state.registrations, { socket: s.id, path: p, data: d, valid: !!tok, at: now() });
      });
      // Customer typing: {event_id: "typingInsight[o][chat]", event_data: {...}} goes to the
      // other subscribers of that event and into state.typing.
      s.on('message', (d) => {
        if (!d || typeof d.event_id !== 'string') return;
        push(state.typing, { event: d.event_id, data: d.event_data, at: now() });
        s.to(d.event_id).emit(d.event_id, d.event_data);
      });
    });
    ios.push(io);
  }
}

function socketsJson() {
  return ios.flatMap((io) => Object.values(io.sockets.sockets).map((s) => ({
    id: s.id, path: io.path(), host: s.handshake.headers.host, subscriptions: Object.keys(s.rooms).filter((r) => r !== s.id),
  })));
}

// ---------------------------------------------------------------- auth
function authValues(req) {
  const out = [];
  for (let i = 0; i < req.rawHeaders.length; i += 2) if (req.rawHeaders[i].toLowerCase() === 'authorization') out.push(req.rawHeaders[i + 1]);
  return out;
}

// `Authorization: Bearer product="<appId>" secret="<secret>"` must name an app of this organization.
function productAuth(ctx, appId) {
  for (const v of authValues(ctx.req)) {
    const m = /^Bearer\s+product="(-?\d+)"\s+secret="([^"]*)"/.exec(v);
    if (!m) continue;
    const app = state.apps[m[1]];
    if (!app || app.org !== ctx.org || app.secret !== m[2]) fail(403, 'wrong product or secret');
    if (appId != null && app.id !== Number(appId)) fail(403, 'product does not match the application');
    return app;
  }
  return fail(401, 'product credentials required');
}

// `Authorization: Bearer <access_token>` of a customer of this organization.
function customerAuth(ctx, optional) {
  for (const v of authValues(ctx.req)) {
    const m = /^Bearer\s+([0-9a-f]{32,})$/.exec(v.trim());
    if (!m) continue;
    const tok = state.tokens.find((x) => x.access_token === m[1]);
    if (!tok || tok.revoked || tok.org !== ctx.org) fail(401, 'invalid token');
    if (tok.expiresAt <= now()) fail(401, 'token expired');
    const c = customerById(tok.customer);
    c.lastSeen = now();
    return (ctx.auth = { tok, customer: c });
  }
  return optional ? null : fail(401, 'access token required');
}

function issueToken(o, app, customer, device) {
  const tok = {
    access_token: hex(20), refresh_token: hex(20), org: o, app, customer, device,
    createdAt: now(), expiresAt: now() + TOKEN_TTL * 1000, revoked: false,
  };
  state.tokens.push(tok);
  return { data: { token_type: 'Bearer', access_token: tok.access_token, refresh_token: tok.refresh_token, expires_in: TOKEN_TTL }, customer_id: customer };
}

function newCustomer(o, attrs = {}) {
  const c = {
    id: nextId('customer', 1001), org: o, name: null, email: null, phone: null, company: null, user_id: null,
    custom_data: null, blocked: false, unsubscribed: false, online: false, locale: null,
    color: '#' + hex(3), createdAt: now(), lastSeen: now(),
  };
  Object.assign(c, attrs);
  state.customers.push(c);
  return c;
}

function ownChat(ctx, id, broadcast) {
  const { customer } = customerAuth(ctx);
  const ch = chatById(id);
  if (ch.customer !== customer.id) fail(403, 'not your chat');
  if (broadcast != null && !!ch.broadcast !== broadcast) fail(404, `unknown ${broadcast ? 'broadcast ' : ''}chat ${id}`);
  return ch;
}

// ---------------------------------------------------------------- changes shared by REST and operator
function addMessage(ch, fields, announce = (f) => f()) {
  const m = {
    id: nextId('message', 5001), chat: ch.id, from: 'customer', type: 'message', read: false, edited: false,
    createdAt: now(), updatedAt: now(), ...fields,
  };
  state.messages.push(m);
  ch.lastMessageAt = m.createdAt;
  const c = customerById(ch.customer);
  const o = c.org;
  announce(() => {
    emit(`${ch.broadcast ? 'broadcastMessage' : 'message'}[${o}][${c.id}].added`, messageJson(m));
    emit(`${ch.broadcast ? 'broadcastChat' : 'chat'}[${o}][${c.id}].changed`, chatChangedJson(ch));
    if (m.from === 'agent') countersChanged(ch);
  });
  return m;
}

function countersChanged(ch) {
  const c = customerById(ch.customer);
  emit(`chat[${c.org}][${c.id}].unreadMessagesCount`, { chat: ch.id, unreadMessagesCount: unreadOf(ch) });
  emit(`navCounters[${c.org}][${c.id}].changed`, { unreadChatsCount: unreadChatsOf(c) });
}

function newChat(customer, app, fields) {
  const ch = {
    id: nextId('chat', 301), customer: customer.id, app: app || null, status: 1, agent: null, department: null,
    communicatedAgents: [], rating: null, closedBy: null, closedAt: null, broadcast: false,
    createdAt: now(), lastMessageAt: now(), ...fields,
  };
  state.chats.push(ch);
  return ch;
}

function chatAdded(ch) {
  const c = customerById(ch.customer);
  emit(`${ch.broadcast ? 'broadcastChat' : 'chat'}[${c.org}][${c.id}].added`, chatJson(ch));
}

// A customer message body (MessageDto) becomes stored message fields.
function customerMessageFields(dto = {}) {
  const f = { from: 'customer', type: ['message', 'email', 'knowledgeBase'].includes(dto.type) ? dto.type : 'message' };
  for (const k of ['text', 'markdownText', 'htmlText', 'emailText', 'subject', 'cid']) if (dto[k] != null) f[k] = String(dto[k]);
  if (dto.file) f.file = dto.file;
  if (dto.attachments) f.attachments = dto.attachments;
  return f;
}

const departmentId = (d) => (d == null ? null : typeof d === 'object' ? Number(d.id) || null : Number(d) || null);

function setChatStatus(ch, status, by, agent) {
  ch.status = status;
  if (status === 5) { ch.closedAt = now(); ch.closedBy = by; }
  const o = org(customerById(ch.customer).org);
  const a = agent ? agentById(o, agent) : null;
  addMessage(ch, { from: by === 'agent' ? 'agent' : 'customer', type: 'tech', text: 'chat_status_changed', read: true, agent: a ? a.id : null,
    techData: { status, by, agentId: a ? a.id : null, agentName: a ? a.full_name : null } });
}

// ---------------------------------------------------------------- DPS REST (<org>.synevik.<domain>)
const C = '/new-api/customer';
const dps = [
  ['POST', `${C}/auth`, (ctx) => {
    const app = productAuth(ctx);
    const b = ctx.body;
    if (b.organization && b.organization !== ctx.org) fail(403, 'organization does not match the host');
    let c = b.user_id ? state.customers.find((x) => x.org === ctx.org && x.user_id === String(b.user_id)) : null;
    if (!c && b.customer_id && /^\d+$/.test(b.customer_id)) c = state.customers.find((x) => x.org === ctx.org && x.id === Number(b.customer_id));
    if (!c) c = newCustomer(ctx.org, b.user_id ? { user_id: String(b.user_id) } : {});
    return issueToken(ctx.org, app.id, c.id, Number(b.device) || null);
  }],
  ['PUT', `${C}/auth`, (ctx) => {
    const old = state.tokens.find((x) => x.refresh_token === ctx.body.refresh_token && x.org === ctx.org);
    if (!old || old.revoked) fail(401, 'invalid refresh token');
    old.revoked = true;
    return issueToken(ctx.org, old.app, old.customer, old.device);
  }],
  ['DELETE', `${C}/auth`, (ctx) => {
    const { tok, customer } = customerAuth(ctx);
    tok.revoked = true;
    customer.online = false;
    return { data: { revoked: true } };
  }],
  ['GET', '/time', (ctx) => { ctx.raw = t(now()); }],
  ['GET', '/api/v2/ping', (ctx) => {
    const { tok, customer } = customerAuth(ctx);
    customer.online = true;
    const d = state.devices.find((x) => x.id === tok.device);
    if (d) d.lastPing = now();
    return 'ok';
  }],
  ['GET', '/api/v2/applications/:id', (ctx) => applicationJson(appOf(productAuth(ctx, ctx.params.id).id))],
  ['GET', '/new-api/application/:id/departments', (ctx) => {
    const o = org(productAuth(ctx, ctx.params.id).org);
    const online = o.departments.filter((d) => d.agents.some((id) => o.agents.some((a) => a.id === id && a.is_online && !a.is_disabled)));
    const short = (d) => ({ id: d.id, name: d.name });
    return { data: { online: online.map(short), offline: o.departments.map(short) } };
  }],
  ['POST', '/api/v2/devices', (ctx) => {
    const app = productAuth(ctx);
    const auth = customerAuth(ctx, true);
    // attributes.id: the customer the library already knows (from its auth), -1 when none.
    const known = (((ctx.body || {}).data || {}).attributes || {}).id;
    const userId = ctx.body?.data?.relationships?.customer?.data?.attributes?.user_id;
    const customer = auth ? auth.customer : state.customers.find((c) => c.org === ctx.org && userId != null && c.user_id === String(userId))
      || state.customers.find((c) => c.id === known && c.org === ctx.org) || newCustomer(ctx.org);
    const d = { id: nextId('device', 201), org: ctx.org, app: app.id, customer: customer.id, secret: hex(16), push_token: '', createdAt: now() };
    state.devices.push(d);
    if (auth) auth.tok.device = d.id;
    applyDevice(d, customer, ctx.body);
    return deviceJson(d);
  }],
  ['PATCH', '/api/v2/devices/:id', (ctx) => {
    const { customer } = customerAuth(ctx);
    const d = state.devices.find((x) => x.id === Number(ctx.params.id)) || fail(404, `unknown device ${ctx.params.id}`);
    d.customer = customer.id;
    applyDevice(d, customer, ctx.body);
    return deviceJson(d);
  }],
  ['POST', '/api/v2/devices/:id/events', (ctx) => {
    const { customer } = customerAuth(ctx);
    const d = ownDevice(customer, ctx.params.id);
    const b = ctx.body;
    const items = Array.isArray(b.data) ? b.data.map((x) => (x && x.attributes) || x) : [b];
    const added = items.map((a) => push(state.events, {
      id: nextId('event'), device: d.id, customer: customer.id, name: a.name, created_at: a.created_at, data: a.data == null ? null : a.data, at: now(),
    }));
    if (added.some((e) => !e.name)) fail(400, 'event name required');
    return { data: added };
  }],
  ['GET', `${C}/unread-chats`, (ctx) => ({ data: { unreadChatsCount: unreadChatsOf(customerAuth(ctx).customer) } })],
  ['POST', '/uploadcare', (ctx) => {
    customerAuth(ctx);
    const part = (ctx.parts || []).find((p) => p.name === 'file') || fail(400, 'multipart part "file" required');
    const id = crypto.randomUUID();
    const filename = part.filename || 'file';
    const decoded = safeDecode(filename);
    const ext = path.extname(decoded).slice(1).toLowerCase();
    const mime = part.type || 'application/octet-stream';
    files.set(id, { bytes: part.data, mime, name: decoded });
    const url = `https://${ctx.host}/files/${id}/${encodeURIComponent(decoded)}`;
    const up = {
      public_id: id, version: 1, signature: hex(20), width: null, height: null, format: ext, resource_type: mime.startsWith('image/') ? 'image' : 'raw',
      created_at: iso(now()), tags: [], bytes: part.data.length, type: 'upload', etag: crypto.createHash('md5').update(part.data).digest('hex'),
      url, secure_url: url, original_filename: filename,
    };
    state.uploads.push({ ...up, mime, customer: ctx.auth.customer.id });
    return up;
  }],
  ['POST', `${C}/chat`, (ctx) => {
    const { customer, tok } = customerAuth(ctx);
    const b = ctx.body;
    const msgs = Array.isArray(b.messages) ? b.messages : [];
    if (!msgs.length) fail(400, 'messages required');
    const ch = newChat(customer, tok.app, { department: departmentId(b.department), notes: b.notes || null, lastCustomerSubject: b.lastCustomerSubject || null });
    chatAdded(ch);
    for (const dto of msgs) addMessage(ch, customerMessageFields(dto));
    return { data: chatJson(ch) };
  }],
  ['POST', `${C}/chat/:id/messages`, (ctx) => {
    const ch = ownChat(ctx, ctx.params.id, false);
    if (customerById(ch.customer).blocked) fail(403, 'customer is blocked');
    if (state.failSends > 0) { state.failSends--; fail(400, 'send failed (operator failSend)'); }
    if (ch.status === 5) { ch.status = 1; ch.closedAt = null; ch.closedBy = null; }
    return { data: messageJson(addMessage(ch, customerMessageFields(ctx.body))) };
  }],
  ['PUT', `${C}/chat/:id/messages/:mid`, editOwn],
  ['POST', `${C}/broadcast-chat/:id/reply`, (ctx) => {
    const bc = ownChat(ctx, ctx.params.id, true);
    const b = ctx.body;
    push(state.broadcastEvents, { action: 'replied', via: 'reply', chat: bc.id, customer: bc.customer, at: now() });
    const ch = newChat(ctx.auth.customer, bc.app, { department: departmentId(b.department), broadcastChat: bc.id });
    chatAdded(ch);
    addMessage(ch, customerMessageFields(b.message));
    return { data: chatJson(ch) };
  }],
  ['GET', `${C}/chat`, (ctx) => {
    const { customer } = customerAuth(ctx);
    const q = ctx.query;
    const limit = Number(q.get('limit')) || 100;
    const offset = Number(q.get('offset')) || 0;
    const search = (q.get('searchQuery') || '').toLowerCase();
    const assignee = Number(q.get('assignee')) || 0;
    let list = customerChats(customer);
    if (assignee > 0) list = list.filter((ch) => ch.agent === assignee);
    if (search) list = list.filter((ch) => chatMessages(ch).some((m) => [m.text, m.markdownText, m.subject].some((s) => s && s.toLowerCase().includes(search))));
    list.sort((a, b) => (q.get('orderBy') === 'unread' ? (unreadOf(b) > 0) - (unreadOf(a) > 0) : 0) || b.lastMessageAt - a.lastMessageAt || b.id - a.id);
    return { data: list.slice(offset, offset + limit).map(chatJson) };
  }],
  ['GET', `${C}/chat/:id`, (ctx) => ({ data: chatJson(ownChat(ctx, ctx.params.id, false)) })],
  ['GET', `${C}/broadcast-chat/:id`, (ctx) => ({ data: chatJson(ownChat(ctx, ctx.params.id, true)) })],
  ['GET', `${C}/chat/:id/messages`, (ctx) => ({ data: messagePage(ownChat(ctx, ctx.params.id, false), ctx.query) })],
  ['GET', `${C}/broadcast-chat/:id/messages`, (ctx) => ({ data: messagePage(ownChat(ctx, ctx.params.id, true), ctx.query) })],
  ['PUT', `${C}/chat/:id`, updateChat],
  ['PUT', `${C}/chat/:id/read`, (ctx) => readChat(ownChat(ctx, ctx.params.id, false))],
  ['PUT', `${C}/broadcast-chat/:id/read`, (ctx) => readChat(ownChat(ctx, ctx.params.id, true))],
  ['POST', '/api/v3/manual-messages/:action/:id', (ctx) => trackBroadcast(ctx, 'manual')],
  ['POST', '/api/v2/auto-messages/:action/:id', (ctx) => trackBroadcast(ctx, 'auto')],
];

function applyDevice(d, customer, body) {
  const data = (body && body.data) || {};
  d.attributes = { ...(d.attributes || {}), ...(data.attributes || {}) };
  d.updatedAt = now();
  const rel = data.relationships || {};
  const attrs = (rel.customer && rel.customer.data && rel.customer.data.attributes) || {};
  for (const k of ['name', 'email', 'phone', 'company', 'user_id']) if (attrs[k] != null) customer[k] = String(attrs[k]);
  if (attrs.custom_data != null) customer.custom_data = { ...(customer.custom_data || {}), ...attrs.custom_data };
  if (d.attributes.locale) customer.locale = d.attributes.locale;
}

function ownDevice(customer, id) {
  const d = state.devices.find((x) => x.id === Number(id)) || fail(404, `unknown device ${id}`);
  if (d.customer !== customer.id) fail(403, 'not your device');
  return d;
}

// Newest first; `before` = a message id gives the messages older than it.
function messagePage(ch, q) {
  let list = chatMessages(ch).slice().sort((a, b) => b.id - a.id);
  const before = Number(q.get('before'));
  if (before) list = list.filter((m) => m.id < before);
  const limit = Number(q.get('limit')) || 100;
  const offset = before ? 0 : Number(q.get('offset')) || 0;
  return list.slice(offset, offset + limit).map(messageJson);
}

function updateChat(ctx) {
  const ch = ownChat(ctx, ctx.params.id, false);
  const b = ctx.body;
  if (b.rating != null) {
    const rating = Number(b.rating);
    if (!(rating >= 1 && rating <= 3)) fail(400, 'rating must be 1, 2 or 3');
    ch.rating = rating;
    push(state.chatRatings, { chat: ch.id, customer: ch.customer, rating, at: now() });
    addMessage(ch, { from: 'customer', type: 'tech', text: 'set_rating', read: true, techData: { rating } });
  }
  if (b.status != null) setChatStatus(ch, Number(b.status), 'customer', null);
  return { data: chatJson(ch) };
}

function readChat(ch) {
  for (const m of chatMessages(ch)) if (m.from === 'agent') m.read = true;
  countersChanged(ch);
  return { data: chatJson(ch) };
}

function editOwn(ctx) {
  const ch = ownChat(ctx, ctx.params.id, false);
  const m = messageById(ctx.params.mid);
  if (m.chat !== ch.id || m.from !== 'customer') fail(403, 'not your message');
  return { data: messageJson(editMessage(m, ctx.body)) };
}

function editMessage(m, b) {
  for (const k of ['text', 'markdownText', 'htmlText', 'emailText']) if (b[k] !== undefined) m[k] = b[k];
  if (b.content !== undefined) m.content = b.content;
  m.edited = true;
  m.updatedAt = now();
  const c = customerById(chatById(m.chat).customer);
  emit(`message[${c.org}][${c.id}].changed`, messageJson(m));
  return m;
}

function trackBroadcast(ctx, kind) {
  const { customer } = customerAuth(ctx);
  const { action, id } = ctx.params;
  if (!['clicked', 'replied', 'opened'].includes(action)) fail(404, `unknown action ${action}`);
  const known = state.messages.some((m) => m.broadcast && m.broadcast.id === Number(id));
  if (!known) fail(404, `unknown broadcast ${id}`);
  return { data: push(state.broadcastEvents, { kind, action, broadcast: Number(id), customer: customer.id, at: now() }) };
}

// ---------------------------------------------------------------- knowledge base (<org>.crunch.<domain>)
const kbArticle = (a, ctx) => ({
  id: a.id, title: a.title, slug: a.slug, position: a.position || 0, viewers: state.kbViews[a.id] || 0,
  section: a.section == null ? null : a.section, category: a.category, preview: articleUrl(ctx, a), author: 1,
  content: a.content || '', createdAt: '2024-01-15 10:00:00', updatedAt: '2024-02-01 12:00:00', description: a.description || '',
  metaDescription: a.description || '', metaKeywords: null, ogDescription: '', ogImage: null, ogTitle: a.title, pageTitle: a.title,
  previewKey: null, seoVisible: true, status: 'published', ratingsCount: ratingsCount(state.kbRatings.filter((r) => r.article === a.id)),
});
const ratingsCount = (rs) => ({ poor: rs.filter((r) => r.type === 1).length, average: rs.filter((r) => r.type === 2).length, great: rs.filter((r) => r.type === 3).length });
const byPos = (a, b) => (a.position || 0) - (b.position || 0) || a.id - b.id;
function kbSection(s, ctx) {
  const arts = KB.articles.filter((a) => a.section === s.id).sort(byPos);
  const cat = KB.categories.find((c) => c.id === s.category) || {};
  return {
    id: s.id, title: s.title, slug: s.slug, position: s.position || 0, articlesCount: arts.length, authors: [1], category: s.category,
    categorySlug: cat.slug || '', viewers: arts.reduce((n, a) => n + (state.kbViews[a.id] || 0), 0), updatedAt: '2024-02-01 12:00:00',
    ratingsCount: ratingsCount(state.kbRatings.filter((r) => arts.some((a) => a.id === r.article))), createdAt: '2024-01-15 10:00:00',
    articles: arts.map((a) => kbArticle(a, ctx)),
  };
}
const kbCategory = (c, ctx) => ({
  id: c.id, title: c.title, slug: c.slug, position: c.position || 0, description: c.description || '', logo: c.logo || '',
  metaDescription: c.description || '', metaKeywords: '', ogDescription: '', ogImage: '', ogTitle: c.title, pageTitle: c.title,
  createdAt: '2024-01-15 10:00:00',
  articles: KB.articles.filter((a) => a.category === c.id && a.section == null).sort(byPos).map((a) => kbArticle(a, ctx)),
  sections: KB.sections.filter((s) => s.category === c.id).sort(byPos).map((s) => kbSection(s, ctx)),
});
const findKb = (list, id, what) => list.find((x) => x.id === Number(id)) || fail(404, `unknown ${what} ${id}`);
const articleUrl = (ctx, a) => `https://${ctx.host}/${(KB.categories.find((c) => c.id === a.category) || {}).slug}/${a.slug}`;

function rateArticle(ctx, existing) {
  const b = ctx.body;
  const a = findKb(KB.articles, b.article, 'article');
  const type = Number(b.type);
  if (![1, 2, 3].includes(type)) fail(400, 'type must be 1, 2 or 3');
  const auth = customerAuth(ctx, true);
  let r = existing;
  if (r) { if (r.article !== a.id) fail(400, 'rating belongs to another article'); r.type = type; r.updatedAt = now(); }
  else r = push(state.kbRatings, { id: nextId('kbRating'), article: a.id, type, customer: auth ? auth.customer.id : null, createdAt: now() });
  return { data: { id: r.id, article: r.article, type: r.type, createdAt: iso(r.createdAt) }, message: { info: existing ? 'Rating updated' : 'Rating created' } };
}

const kb = [
  ['GET', '/api/knowledgebase', (ctx) => ({
    data: {
      brandingLink: '', application: 1, customCss: null, customJs: '', description: null, domain: ctx.host, favicon: '',
      googleAnalyticsId: '', headerImage: null, headerText: '', locale: 'en', logo: '', metaDescription: '', metaKeywords: '',
      ogDescription: '', ogId: null, ogImage: null, ogTitle: '', organization: 1, seoVisible: true, socialFacebook: '',
      socialLinkedin: '', socialTwitter: '', themeColor: '', title: '', unbranding: false, cname: '', ...KB.config,
    },
  })],
  ['GET', '/api/category', (ctx) => ({ data: KB.categories.slice().sort(byPos).map((c) => kbCategory(c, ctx)) })],
  ['GET', '/api/category/:id', (ctx) => ({ data: kbCategory(findKb(KB.categories, ctx.params.id, 'category'), ctx) })],
  ['GET', '/api/article/:id', (ctx) => {
    const a = findKb(KB.articles, ctx.params.id, 'article');
    state.kbViews[a.id] = (state.kbViews[a.id] || 0) + 1;
    return { data: kbArticle(a, ctx) };
  }],
  ['GET', '/api/article/:id/link', (ctx) => {
    const a = findKb(KB.articles, ctx.params.id, 'article');
    return { preview: articleUrl(ctx, a), title: a.title };
  }],
  ['GET', '/api/search', (ctx) => {
    const q = (ctx.query.get('searchQuery') || '').trim().toLowerCase();
    const hit = (...s) => q && s.some((x) => x && String(x).toLowerCase().includes(q));
    const categories = KB.categories.filter((c) => hit(c.title, c.description)).map((c) => kbCategory(c, ctx));
    const sections = KB.sections.filter((s) => hit(s.title)).map((s) => kbSection(s, ctx));
    const articles = KB.articles.filter((a) => hit(a.title, a.description, a.content)).map((a) => kbArticle(a, ctx));
    return { data: { entities: { categories, sections, articles }, resultsCount: categories.length + sections.length + articles.length } };
  }],
  ['POST', '/api/rating', (ctx) => rateArticle(ctx, null)],
  ['PUT', '/api/rating/:id', (ctx) => rateArticle(ctx, findKb(state.kbRatings, ctx.params.id, 'rating'))],
  ['GET', '/:category/:article', (ctx) => {
    const a = KB.articles.find((x) => x.slug === ctx.params.article) || fail(404, 'unknown article');
    ctx.raw = `<!doctype html><html><head><meta charset="utf-8"><title>${a.title}</title></head><body><h1>${a.title}</h1>${a.content}</body></html>`;
    ctx.type = 'text/html; charset=utf-8';
  }],
];

// ---------------------------------------------------------------- bot gateway (gateway.synevik.<domain>)
function gateway(ctx) {
  const b = ctx.body;
  if (!/optionSelectionReply/.test(b.query || '')) return { data: null, errors: [{ message: 'unsupported query' }] };
  const r = (b.variables && b.variables.reply) || {};
  const m = state.messages.find((x) => x.type === 'optionSelection' && x.externalId && x.externalId === r.replyId)
    || [...state.messages].reverse().find((x) => x.type === 'optionSelection' && r.workflowId && x.parameters.workflow === r.workflowId);
  if (!m) return { data: null, errors: [{ message: 'unknown replyId' }] };
  const opt = (m.parameters.options || []).find((o) => o.id === String(r.option));
  if (r.option != null && !opt) return { data: null, errors: [{ message: 'unknown option' }] };
  const value = r.value != null ? String(r.value) : opt ? opt.value : null;
  if (value == null) return { data: null, errors: [{ message: 'option or value required' }] };
  m.botReply = { state: 'answered' };
  push(state.botReplies, { message: m.id, chat: m.chat, ...r, resolvedValue: value, at: now() });
  // The bot's workflow adds the answer after the gateway has answered: its socket events come a second later.
  return { data: messageJson(addMessage(chatById(m.chat), { from: 'customer', type: 'message', text: value }, (f) => setTimeout(f, 1000))) };
}

// ---------------------------------------------------------------- operator (the support team's side)
function pickChat(b) {
  if (b.chat != null) return chatById(b.chat);
  let list = state.chats.filter((ch) => !ch.broadcast);
  if (b.customer != null) list = list.filter((ch) => ch.customer === Number(b.customer));
  return list.sort((x, y) => y.lastMessageAt - x.lastMessageAt || y.id - x.id)[0] || fail(404, 'no chat');
}
const orgOfChat = (ch) => org(customerById(ch.customer).org);
const pickAgent = (o, id) => (id != null ? agentById(o, id) : o.agents.find((a) => a.is_online) || o.agents[0]);
const agentUser = (a) => ({ type: 'agent', id: a.id, name: a.full_name, avatar: a.avatar });

function agentMessage(b, fields) {
  const ch = pickChat(b);
  const a = pickAgent(orgOfChat(ch), b.agent);
  if (!ch.agent) ch.agent = a.id;
  if (!ch.communicatedAgents.includes(a.id)) ch.communicatedAgents.push(a.id);
  if (ch.status === 5) { ch.status = 1; ch.closedAt = null; ch.closedBy = null; }
  return addMessage(ch, { from: 'agent', agent: a.id, ...fields });
}

function userChanged(o, u) {
  emit(`agent[${o}].changed`, { id: u.id, online: !!(u.is_online ?? u.online), blocked: !!u.blocked, unsubscribed: !!u.unsubscribed });
}

const pickFields = (b, keys) => Object.fromEntries(keys.filter((k) => b[k] != null).map((k) => [k, b[k]]));

const operator = {
  reply: (b) => ({ message: messageJson(agentMessage(b, {
    type: b.type || 'message', text: b.text, ...pickFields(b, ['markdownText', 'htmlText', 'emailText', 'subject', 'file', 'attachments', 'content']),
  })) }),
  typing: (b) => {
    const ch = pickChat(b);
    const o = orgOfChat(ch);
    emit(`typingInsight[${o.name}][${ch.id}]`, { user: agentUser(pickAgent(o, b.agent)), messageText: b.text == null ? '' : b.text });
    return { chat: ch.id };
  },
  agent: (b) => {
    const o = org(b.org || 'demo');
    const a = agentById(o, b.id);
    const wasOnline = teamOnline(o);
    if (b.online != null) a.is_online = !!b.online;
    for (const k of ['blocked', 'full_name', 'avatar', 'is_disabled', 'visible_in_chat']) if (b[k] != null) a[k] = b[k];
    userChanged(o.name, a);
    if (teamOnline(o) !== wasOnline) emit(`organization[${o.name}].team_online.changed`, { teamOnline: teamOnline(o) });
    return { agent: agentJson(a), teamOnline: teamOnline(o) };
  },
  failSend: (b) => { state.failSends = Number(b.count) || 1; return { failSends: state.failSends }; },
  edit: (b) => ({ message: messageJson(editMessage(messageById(b.message), b)) }),
  delete: (b) => {
    const m = messageById(b.message);
    state.messages.splice(state.messages.indexOf(m), 1);
    const c = customerById(chatById(m.chat).customer);
    emit(`message[${c.org}][${c.id}].deleted`, { id: m.id, chat: m.chat, ids: [m.id] });
    return { deleted: m.id };
  },
  read: (b) => {
    const ch = pickChat(b);
    const c = customerById(ch.customer);
    const ids = chatMessages(ch).filter((m) => m.from === 'customer' && !m.read).map((m) => { m.read = true; return m.id; });
    for (const id of ids) emit(`message[${c.org}][${c.id}].changed`, { id, chat: ch.id, read: true });
    return { chat: ch.id, read: ids };
  },
  close: (b) => {
    const ch = pickChat(b);
    setChatStatus(ch, 5, 'agent', pickAgent(orgOfChat(ch), b.agent).id);
    return { chat: chatJson(ch) };
  },
  requestRating: (b) => {
    const ch = pickChat(b);
    const a = pickAgent(orgOfChat(ch), b.agent);
    const m = addMessage(ch, { from: 'agent', agent: a.id, type: 'tech', text: 'request_rating', techData: { agentId: a.id, agentName: a.full_name } });
    return { message: messageJson(m) };
  },
  bot: (b) => {
    const options = (b.options || []).map((o, i) => (typeof o === 'object' ? { id: String(o.id), value: String(o.value) } : { id: String(i + 1), value: String(o) }));
    const parameters = { options, workflow: b.workflow || `workflow-${hex(4)}`, fieldType: b.fieldType || null, placeholder: b.placeholder || null, path: b.path || [] };
    return { message: messageJson(agentMessage(b, { type: 'optionSelection', text: b.text, parameters, externalId: crypto.randomUUID() })) };
  },
  broadcast: (b) => {
    const c = b.customer != null ? customerById(b.customer) : state.customers[state.customers.length - 1] || fail(404, 'no customer');
    const o = org(c.org);
    const a = pickAgent(o, b.agent);
    const app = Object.values(state.apps).find((x) => x.org === o.name);
    const ch = newChat(c, app && app.id, { broadcast: true, agent: a.id, communicatedAgents: [a.id] });
    chatAdded(ch);
    const broadcast = { id: nextId('broadcast', 71), type: Number(b.broadcastType) || 1, sendingType: Number(b.sendingType) || 2, chat: ch.id };
    const m = addMessage(ch, { from: 'agent', agent: a.id, type: 'message', text: b.text, subject: b.subject, broadcast });
    return { chat: chatJson(ch), message: messageJson(m) };
  },
  settings: (b) => {
    const app = appOf(b.app || 1);
    const o = org(app.org);
    const attrs = { ...b };
    for (const k of ['app', 'chatEnabled', 'departments']) delete attrs[k];
    Object.assign(app.attributes, attrs);
    if (Object.keys(attrs).length) {
      const x = app.attributes;
      emit(`application[${o.name}][android][${app.id}].changed`, {
        displayName: x.display_name, allowFileAttachment: x.allow_file_attachment, androidWaitingMessage: x.waiting_message,
        disableEndChatOption: x.disable_end_chat_option, whiteLabel: x.white_label,
      });
    }
    if (b.departments) o.departments = b.departments.map((d) => ({ id: Number(d.id), name: String(d.name), agents: (d.agents || []).map(Number) }));
    if (b.chatEnabled != null && !!b.chatEnabled !== o.chatEnabled) {
      o.chatEnabled = !!b.chatEnabled;
      emit(`organization[${o.name}].chat_enabled.changed`, { chatEnabled: o.chatEnabled });
    }
    return applicationJson(app);
  },
  expire: (b) => {
    const list = state.tokens.filter((x) => b.token == null || x.access_token === b.token);
    for (const x of list) x.expiresAt = now() - 1000;
    return { expired: list.length };
  },
  reset: () => { state = seed(); files.clear(); return { reset: true }; },
};

// ---------------------------------------------------------------- oEmbed and files (any host)
function oembed(ctx) {
  const raw = ctx.query.get('url') || fail(400, 'url required');
  let u;
  try { u = new URL(raw); } catch (e) { fail(400, 'bad url'); }
  const id = u.searchParams.get('v') || u.pathname.split('/').filter(Boolean).pop() || 'video';
  const label = u.hostname.replace(/^(www|m)\./, '').split('.')[0];
  const provider = label.charAt(0).toUpperCase() + label.slice(1);
  const thumb = `https://${ctx.host}/oembed/thumbnail/${encodeURIComponent(id)}.png`;
  return {
    type: 'video', version: '1.0', title: `${provider} video ${id}`, author_name: `${provider} author`, author_url: `${u.protocol}//${u.host}/`,
    provider_name: provider, provider_url: `${u.protocol}//${u.host}/`, thumbnail_url: thumb, thumbnail_width: 480, thumbnail_height: 360,
    width: 480, height: 270, video_id: id, url: raw, html: `<iframe width="480" height="270" src="${raw}"></iframe>`,
  };
}

// A small solid PNG; its colour comes from the name, so thumbnails of different videos differ.
function png(name, w = 48, h = 36) {
  const rgb = crypto.createHash('md5').update(name).digest().subarray(0, 3);
  const crcTable = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
  const crc = (buf) => { let c = 0xffffffff; for (const x of buf) c = crcTable[(c ^ x) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const c = Buffer.alloc(4); c.writeUInt32BE(crc(td));
    return Buffer.concat([len, td, c]);
  };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  const row = Buffer.concat([Buffer.from([0]), ...Array(w).fill(rgb)]);
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// ---------------------------------------------------------------- HTTP plumbing
function compile(routes) {
  return routes.map(([method, pattern, fn]) => {
    const keys = [];
    const re = new RegExp('^' + pattern.replace(/:(\w+)/g, (_, k) => { keys.push(k); return '([^/]+)'; }) + '/?$');
    return { method, re, keys, fn };
  });
}
const DPS = compile(dps);
const KBR = compile(kb);

function route(routes, ctx) {
  let pathMatched = false;
  for (const r of routes) {
    const m = r.re.exec(ctx.path);
    if (!m) continue;
    pathMatched = true;
    if (r.method !== ctx.method) continue;
    ctx.params = Object.fromEntries(r.keys.map((k, i) => [k, decodeURIComponent(m[i + 1])]));
    return r.fn(ctx);
  }
  return fail(pathMatched ? 405 : 404, `no route ${ctx.method} ${ctx.path}`);
}

const safeDecode = (s) => { try { return decodeURIComponent(s); } catch (e) { return s; } };

function parseMultipart(buf, type) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(type);
  if (!m) return [];
  const sep = Buffer.from('--' + (m[1] || m[2]));
  const parts = [];
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length;
    if (buf.subarray(start, start + 2).toString() === '--') break;
    const next = buf.indexOf(sep, start);
    if (next < 0) break;
    const part = buf.subarray(start + 2, next - 2); // skip CRLF after the boundary and before the next
    const headEnd = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, headEnd).toString('utf8');
    const disp = /content-disposition:[^\r\n]*/i.exec(head);
    const name = disp && /\bname="([^"]*)"/.exec(disp[0]);
    const filename = disp && /filename="([^"]*)"/.exec(disp[0]);
    const ctype = /content-type:\s*([^\r\n]+)/i.exec(head);
    parts.push({ name: name && name[1], filename: filename && filename[1], type: ctype && ctype[1].trim(), data: Buffer.from(part.subarray(headEnd + 4)) });
    pos = next;
  }
  return parts;
}

function parseBody(ctx, buf) {
  const type = ctx.req.headers['content-type'] || '';
  ctx.body = {};
  if (!buf.length) return;
  if (type.startsWith('multipart/')) ctx.parts = parseMultipart(buf, type);
  else if (type.startsWith('application/x-www-form-urlencoded')) ctx.body = Object.fromEntries(new URLSearchParams(buf.toString('utf8')));
  else {
    try { ctx.body = JSON.parse(buf.toString('utf8')); } catch (e) { fail(400, 'malformed JSON body'); }
  }
}

function dispatch(ctx) {
  const p = ctx.path;
  if (p.startsWith('/__operator/')) {
    const action = p.slice('/__operator/'.length).replace(/\/$/, '');
    if (ctx.method === 'GET' && action === 'state') return { ...state, sockets: socketsJson() };
    if (ctx.method !== 'POST' || !operator[action]) fail(404, `unknown operator action ${action}`);
    return operator[action](ctx.body || {});
  }
  if (ctx.method === 'GET' && p === '/oembed') return oembed(ctx);
  const thumb = /^\/oembed\/thumbnail\/([^/]+)\.png$/.exec(p);
  if (ctx.method === 'GET' && thumb) { ctx.raw = png(safeDecode(thumb[1])); ctx.type = 'image/png'; return undefined; }
  // Uploaded files: /files/<id>/<name> as answered by the upload, and /<id>/... as image links built from the id.
  const file = /^\/(?:files\/)?([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})(\/.*)?$/.exec(p);
  if (ctx.method === 'GET' && file) {
    const f = files.get(file[1]) || fail(404, 'unknown file');
    ctx.raw = f.bytes; ctx.type = f.mime;
    return undefined;
  }
  const [sub, zone] = ctx.hostName.split('.');
  if (sub === 'gateway' && zone === 'synevik') {
    if (ctx.method !== 'POST' || p !== '/') fail(404, `no route ${ctx.method} ${p}`);
    return gateway(ctx);
  }
  if (zone === 'crunch') { ctx.org = org(sub).name; return route(KBR, ctx); }
  if (zone === 'synevik') { ctx.org = org(sub).name; return route(DPS, ctx); }
  return fail(404, `unknown host ${ctx.hostName}`);
}

function handle(req, res) {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const u = new URL(req.url, 'https://stand-in');
    // host keeps the port for links in answers (uploads, article links, thumbnails); hostName routes.
    const host = (req.headers.host || `localhost:${PORT}`).toLowerCase();
    const ctx = { req, method: req.method, host, hostName: host.split(':')[0], path: u.pathname, query: u.searchParams };
    let status = 200;
    let out;
    try {
      parseBody(ctx, Buffer.concat(chunks));
      const result = dispatch(ctx);
      out = ctx.raw !== undefined ? ctx.raw : JSON.stringify(result === undefined ? {} : result);
    } catch (e) {
      status = e.status || 500;
      if (!e.status) console.error(e);
      out = JSON.stringify({ error: e.message, status });
    }
    if (!u.pathname.startsWith('/__operator/')) {
      push(state.requests, { method: req.method, host: ctx.hostName, path: u.pathname, query: u.search, sdkVersion: req.headers['sdk-version'] || null, status, at: now() });
    }
    const type = status === 200 && ctx.raw !== undefined ? ctx.type || 'text/plain; charset=utf-8' : 'application/json; charset=utf-8';
    res.writeHead(status, { 'Content-Type': type });
    res.end(out);
  });
}

state = seed();
if (require.main === module) {
  const server = https.createServer({
    key: fs.readFileSync(path.join(__dirname, 'certs', 'server.key')),
    cert: fs.readFileSync(path.join(__dirname, 'certs', 'server.crt')),
  }, handle);
  attachSockets(server);
  server.listen(PORT, BIND, () => console.log(`backend stand-in on https://${BIND}:${PORT}`));
}
