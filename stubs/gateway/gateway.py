# Stand-in for the payment gateway, the company update server and the crash-upload server, written from the app's calls.
"""Run from the repo root: python3 stubs/gateway/gateway.py
HTTPS on 443 (www.pay-gateway.example, pos-gateway.example, gateway.example, www.company.example) and
plain HTTP on 80 (uat.company.example); every host gets the same routes. State lives in memory, loaded
from seed.json beside this file. Test hooks: /stub/pay, /stub/publish, /stub/sms, /stub/uploads,
/stub/state, /stub/reset."""
import base64, datetime, email.parser, email.policy, hashlib, io, json, os, re, ssl, sys, threading, zipfile
from decimal import Decimal, InvalidOperation, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
PAY_BASE = 'https://www.pay-gateway.example'
JSON_TYPE = 'application/json;charset=UTF-8'
PAID_STATES = ('1', '3', '4', '5')   # paid, later perhaps applied to cancel or (partly) refunded
LOCK = threading.RLock()
S = {}

class Fail(Exception):
    """A refusal in the endpoint's own failure shape. outer=True: fundauth answers result FAIL (no data)."""
    def __init__(self, msg, sub='BIZ_ERROR', head='业务失败', outer=False):
        super().__init__(msg)
        self.msg, self.sub, self.head, self.outer = msg, sub, head, outer

def now(): return datetime.datetime.now()
def t19(d): return d.strftime('%Y-%m-%d %H:%M:%S')
def t14(d): return d.strftime('%Y%m%d%H%M%S')

def new_no():
    """18 digits (even length, numeric: printable as Code128 set C)."""
    S['seq'] += 1
    return t14(now()) + '%04d' % (S['seq'] % 10000)

def fen(yuan):
    try:
        v = Decimal(str(yuan).strip())
    except InvalidOperation:
        raise Fail('金额格式错误')
    return int((v * 100).quantize(Decimal('1'), ROUND_HALF_UP))

def yuan(f): return '%d.%02d' % divmod(int(f), 100)

def day(s):
    """yyyy-M-d (padded or not), yyyyMMdd or yyyyMMddHHmmss -> date; blank -> None."""
    s = (s or '').strip()
    parts = re.findall(r'\d+', s)
    return None if not s else datetime.date(*map(int, parts[:3] if len(parts) >= 3 else (s[:4], s[4:6], s[6:8])))

def in_range(d, begin, end):
    b, e = day(begin), day(end)
    return (b is None or d >= b) and (e is None or d <= e)

def page(rows, num, size):
    """1-based page; no size: everything."""
    num, size = max(int(num or 1), 1), int(size or 0)
    return rows[(num - 1) * size:num * size] if size else rows

# ---------------------------------------------------------------- state
def load():
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        seed = json.load(f)
    S.clear()
    S.update(company=seed['company'], remote=seed['remote'], channels=seed['channels'], goods=seed['goods'],
             users={u['loginName']: dict(u, imei='', appVer=0, loginStatus=0, loginDate='') for u in seed['users']},
             verify=[dict(v) for v in seed['verifyOrders']], charges=[], auths=[], ops=[], sms=[], uploads=[],
             apks={}, seq=0)
    publish(seed['update'])
    for c in seed.get('charges', []):
        new_charge(c['operator'], 'seed-device', fen(c['amount']), c['channel'], None, c['state'],
                   when=now() - datetime.timedelta(days=c['daysAgo']))
    for a in seed.get('fundauth', []):
        new_auth({'operator_id': a['operator'], 'terminal_id': 'seed-device', 'out_order_no': new_no(),
                  'order_title': '现场预授权冻结', 'order_type': '1'}, fen(a['amount']), a['channel'], '2',
                 when=now() - datetime.timedelta(days=a['daysAgo']))
    for v in S['verify']:
        if 'usedDaysAgo' in v:
            v.update(verifySerial=new_no(), verifyDate=t19(now() - datetime.timedelta(days=v.pop('usedDaysAgo'))))

def publish(info):
    ver = info['appVer']
    name = 'paypos-%s.apk' % ver
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('README.txt', 'stand-in package for version %s\n' % ver)
    S['apks'][name] = buf.getvalue()
    S['update'] = {'appType': info.get('appType') or '1', 'appVer': ver, 'appVerRm': info.get('appVerRm') or '',
                   'appUrl': 'https://www.company.example/download/' + name}
    return S['update']

def key(): return S['remote']['busiKey']

def company(code):
    if code != S['company']['code']: raise Fail('商户不存在', 'INVALID_BUSI')
    return S['company']

def operator(name):
    u = S['users'].get(name or '')
    if not u: raise Fail('操作员不存在', 'INVALID_OPERATOR')
    return u

def enabled(): return [ch['channel']['paymentType'] for ch in S['channels']]

def check_amount(f):
    limit = int(S['company'].get('amountLimit') or 0) or 500000
    if f <= 0: raise Fail('金额必须大于0', 'AMOUNT_INVALID')
    if f > limit * 100: raise Fail('超出单笔限额 %d 元' % limit, 'AMOUNT_INVALID')
    return f

def channel_of(code):
    """Customer payment code: 16-24 digits; prefix 10-15 WeChat (2), 25-30 Alipay (1). None: unrecognised."""
    code = (code or '').strip()
    p = int(code[:2]) if re.fullmatch(r'\d{16,24}', code) else 0
    return '2' if 10 <= p <= 15 else '1' if 25 <= p <= 30 else None

def check_sign(r, k, text):
    """sign = md5(nonce + key + text without ASCII whitespace) + ':' + nonce (CommonUtils.md5 and its callers)."""
    digest, _, nonce = r.q.get('sign', '').rpartition(':')
    want = hashlib.md5((nonce + k + re.sub(r'[ \t\n\x0b\f\r]', '', text)).encode('utf-8')).hexdigest()
    if not nonce or digest != want: raise Fail('签名错误', 'INVALID_SIGN', outer=True)

def signed_body(r, busi_key, k=None):
    b = r.json()
    company(b.get(busi_key))
    check_sign(r, k or key(), r.text)
    return b

# ---------------------------------------------------------------- charges
def new_charge(oper, dev, amt, channel, code, state, scan='0', subject='', para='', when=None, trade_no=None):
    when = when or now()
    c = {'AMT': str(amt), 'BUSI_ID': S['company']['code'], 'CHARGE_CODE': code or new_no(),
         'CHARGE_DOWN_CODE': new_no(), 'CHARGE_OLD_CODE': '', 'BEGIN_TIME': t19(when), 'END_TIME': '',
         'CODE_SCAN_TYPE': scan, 'OPER_ID': oper, 'DEV_ID': dev or '', 'CHANNEL_TYPE': str(channel),
         'PAY_SUBJECT': subject or '', 'STATE': state, 'MERCHANTPARA': para or '', '_trade_no': ''}
    if state != '0':
        settle(c, when, trade_no)
    S['charges'].append(c)
    return c

def settle(c, when=None, trade_no=None):
    c['END_TIME'] = t19(when or now())
    c['_trade_no'] = trade_no or ('2088' if c['CHANNEL_TYPE'] == '1' else '4200') + new_no()

def find_charge(x):
    for c in reversed(S['charges']):
        if x and x in (c['CHARGE_CODE'], c['CHARGE_DOWN_CODE']):
            return c
    raise Fail('订单不存在', 'ORDER_NOT_EXIST')

def render(c, listing=False):
    r = {k: v for k, v in c.items() if not k.startswith('_')}
    ch, tn, subj = c['CHANNEL_TYPE'], c['_trade_no'], c['PAY_SUBJECT'] or S['company']['name']
    if not tn:
        return r
    r['FUND_BILL_LIST'] = {'TRADEFUNDBILL': [{'FUND_CHANNEL': {'1': '10', '2': '11'}.get(ch, ''),
                                              'AMOUNT': yuan(c['AMT'])}]}
    buyer, shop = c.get('_buyer') or c['CHARGE_DOWN_CODE'], S['company']['code']
    masked = buyer[:3] + '****' + buyer[-4:]
    wx = {'appid': 'wx0000000000000000', 'BANK_TYPE': 'CFT', 'body': subj, 'FEE_TYPE': 'CNY', 'IS_SUBSCRIBE': 'N',
          'mch_id': shop, 'notify_url': '', 'openid': 'o' + buyer,
          'spbill_create_ip': '127.0.0.1', 'time_start': re.sub(r'\D', '', c['BEGIN_TIME']), 'time_expire': '',
          'trade_type': 'NATIVE' if c['CODE_SCAN_TYPE'] == '1' else 'MICROPAY', 'transaction_id': tn,
          'COUPON_FEE': '0'}
    if listing:
        if ch == '1':
            r['ALIPAY_CHARGE'] = {'PAY_EMAIL': masked, 'PAY_ID': buyer,
                                  'SELLER_EMAIL': 'shop@pay-gateway.example', 'SELLER_ID': shop,
                                  'TRADE_NO': tn}
        elif ch == '2':
            r['WEIXIN_CHARGE'] = wx
        else:
            r['bankCharge'] = {'bankOrderNo': tn}
    else:
        if ch == '1':
            r['ali'] = {'buyer_logon_id': masked, 'buyer_user_id': buyer, 'SUBJECT': subj,
                        'trade_no': tn}
        elif ch == '2':
            r['weixin'] = wx
        u = S['users'].get(c['OPER_ID'], {})
        r.update(POS_ID=c['DEV_ID'], POS_OP_ID=c['OPER_ID'], POS_OP_NAME=u.get('name', ''), POS_DEV_ID=c['DEV_ID'])
    return r

def refund_row(c, x, oper, dev, subject):
    """Adds the refund row (STATE 11, CHARGE_OLD_CODE = original CHARGE_DOWN_CODE); sets the original to 4/5."""
    done = sum(int(o['AMT']) for o in S['charges'] if o['STATE'] == '11' and o['CHARGE_OLD_CODE'] == c['CHARGE_DOWN_CODE'])
    if x <= 0 or x > int(c['AMT']) - done:
        raise Fail('退款金额超出可退金额 %s 元' % yuan(int(c['AMT']) - done), 'AMOUNT_INVALID')
    row = new_charge(oper, dev, x, c['CHANNEL_TYPE'], None, '11', c['CODE_SCAN_TYPE'], subject, c['MERCHANTPARA'],
                     trade_no=c['_trade_no'])
    row.update(CHARGE_OLD_CODE=c['CHARGE_DOWN_CODE'], _buyer=c.get('_buyer'))
    c['STATE'] = '5' if done + x == int(c['AMT']) else '4'
    return row

def charge_order(r, qr):
    """preOrder (qr False): the customer's code pays at once; order (qr True): waits (STATE 0) for /stub/pay."""
    b = signed_body(r, 'BUSI_ID')
    u = operator(b.get('OPER_ID'))
    amt = check_amount(fen(b.get('AMT')))
    dyn = b.get('DYNAMIC_ID') or ''
    ch = str(b.get('CHANNEL_TYPE') or '') if qr else channel_of(dyn)
    if not ch: raise Fail('支付渠道无效' if qr else '付款码无效，请重新扫码')
    if ch not in enabled(): raise Fail('商户未开通此支付渠道')
    if dyn.endswith('9999'): raise Fail('支付失败：买家余额不足')
    if any(c['CHARGE_CODE'] == b.get('CHARGE_CODE') for c in S['charges']): raise Fail('订单号重复')
    c = new_charge(u['loginName'], b.get('DEV_ID'), amt, ch, b.get('CHARGE_CODE'), '0' if qr else '1',
                   '1' if qr else '0', b.get('PAY_SUBJECT'), b.get('MERCHANTPARA'))
    c['_buyer'] = dyn
    if qr:
        c['BAR_CODE'] = PAY_BASE + '/stub/pay?code=' + c['CHARGE_DOWN_CODE']
    return render(c)

def select_charges(q):
    """queryTrades filters: busiCode, userId (= OPER_ID), states (comma list), channelType (0 = all), chargeCode
    (CHARGE_CODE, CHARGE_DOWN_CODE or CHARGE_OLD_CODE), beginDate..endDate inclusive."""
    return [c for c in S['charges'] if q.get('busiCode', c['BUSI_ID']) == c['BUSI_ID']
            and q.get('userId', c['OPER_ID']) == c['OPER_ID']
            and (not q.get('states') or c['STATE'] in q['states'].split(','))
            and q.get('channelType', '0') in ('', '0', c['CHANNEL_TYPE'])
            and (not q.get('chargeCode') or q['chargeCode'] in (c['CHARGE_CODE'], c['CHARGE_DOWN_CODE'], c['CHARGE_OLD_CODE']))
            and in_range(day(c['BEGIN_TIME']), q.get('beginDate'), q.get('endDate'))]

def query_trades(r):
    rows = sorted(select_charges(r.q)[::-1], key=lambda c: c['BEGIN_TIME'], reverse=True)  # newest first
    return {'total': len(rows), 'charges': [render(c, True) for c in page(rows, r.q.get('pageNum'), r.q.get('pageSize'))]}

def statistics(r):
    rows = select_charges(dict(r.q, states='', channelType='', chargeCode=''))
    out = []
    for ch in enabled() + sorted({c['CHANNEL_TYPE'] for c in rows} - set(enabled())):
        pay = [int(c['AMT']) for c in rows if c['CHANNEL_TYPE'] == ch and c['STATE'] in PAID_STATES]
        ref = [int(c['AMT']) for c in rows if c['CHANNEL_TYPE'] == ch and c['STATE'] == '11']
        out.append({'CHANNEL_TYPE': ch, 'PAY_AMT': str(sum(pay)), 'PAY_COUNT': str(len(pay)),
                    'REFUND_AMT': str(sum(ref)), 'REFUND_COUNT': str(len(ref))})
    return {'STATISTIC_LIST': out}

def cancel_trade(r, cc, busi):
    company(busi)
    check_sign(r, key(), 'chargeCode=%s&busiCode=%s' % (cc, busi))
    c = find_charge(cc)
    if c['STATE'] != '1': raise Fail('当前订单状态不可撤单')
    c['STATE'] = '3'
    return {'CHARGE_CODE': c['CHARGE_CODE'], 'CHARGE_DOWN_CODE': c['CHARGE_DOWN_CODE'], 'STATE': c['STATE'],
            'OP_TYPE': r.q.get('opType', '')}

def refund(r):
    b = signed_body(r, 'BUSI_ID')
    u = operator(b.get('OPER_ID'))
    c = find_charge(b.get('CHARGE_CODE'))
    if c['STATE'] not in ('1', '4') or c['PAY_SUBJECT'] == '预授权支付': raise Fail('当前订单状态不可退款')
    if (now() - datetime.datetime.strptime(c['BEGIN_TIME'], '%Y-%m-%d %H:%M:%S')).days >= int(S['company']['refundPeroid']):
        raise Fail('已超过退款期限')
    row = refund_row(c, fen(b.get('CHARGE_REFUND_FEE')), u['loginName'], b.get('DEV_ID'), b.get('REFUND_SUBJECT'))
    return {'CHARGE_CODE': c['CHARGE_CODE'], 'CHARGE_DOWN_CODE': c['CHARGE_DOWN_CODE'], 'STATE': c['STATE'],
            'REFUND_CHARGE_CODE': row['CHARGE_CODE'], 'REFUND_DOWN_CODE': row['CHARGE_DOWN_CODE'],
            'REFUND_AMT': row['AMT'], 'REFUND_TIME': row['BEGIN_TIME']}

# ---------------------------------------------------------------- posOpen
def user_json(u):
    return {'id': u['id'], 'loginName': u['loginName'], 'password': '', 'name': u['name'], 'loginDate': u['loginDate'],
            'imei': u['imei'], 'teType': u['teType'], 'appVer': u['appVer'], 'userType': u.get('userType', 0),
            'loginStatus': u['loginStatus'], 'registerId': '', 'refundPermission': u['refundPermission'],
            'company': S['company']}

def login(r):
    p = r.form()
    u = S['users'].get(p.get('username', ''))
    if not u or u['password'] != p.get('password'): raise Fail('用户名或密码错误')
    u.update(imei=p.get('imei', ''), appVer=int(p.get('appVer') or 0), loginStatus=1, loginDate=t19(now()))
    return {'user': user_json(u), 'remote': S['remote'], 'channels': S['channels']}

def logout(r):
    u = S['users'].get(r.q.get('loginName', ''))
    if not u or str(u['id']) != r.q.get('busiId'): raise Fail('用户不存在')
    u['loginStatus'] = 0
    return {}

def reset(r):
    p = r.form()
    u = S['users'].get(p.get('username', ''))
    if not u: raise Fail('用户不存在')
    if u['password'] != p.get('password'): raise Fail('原密码错误')
    if not p.get('newPassword'): raise Fail('新密码不能为空')
    u['password'] = p['newPassword']
    return {}

def auth(r):
    p = r.form()
    u = S['users'].get(p.get('username', ''))
    if not u or u['password'] != p.get('password'): raise Fail('授权账号或密码错误')
    if p.get('busiCode') != S['company']['code']: raise Fail('授权账号不属于本商户')
    return {'user': {'id': u['id'], 'loginName': u['loginName'], 'name': u['name'],
                     'refundPermission': u['refundPermission']}}

# ---------------------------------------------------------------- verify, SKU
def verify_check(r):
    b = r.json()
    v = next((v for v in S['verify'] if v['verifyCode'] == b.get('verifyCode')), None)
    if not v: raise Fail('核销码不存在')
    if v.get('verifySerial'): raise Fail('该核销码已使用')
    if day(v['orderValidity']) < now().date(): raise Fail('核销码已过期')
    v.update(verifySerial=new_no(), verifyDate=t19(now()), deviceCode=b.get('deviceCode', ''))
    return {'verifySerial': v['verifySerial'],
            'goodsINFO': {k: v[k] for k in ('goodsName', 'goodsCount', 'goodsSpec', 'amount', 'remarks')}}

def verify_results(r):
    b = signed_body(r, 'busiCode', S['remote']['verifyKey'])
    rows = [v for v in S['verify'] if v.get('verifySerial')
            and b.get('verifyCode', v['verifyCode']) == v['verifyCode']
            and b.get('verifySerial', v['verifySerial']) == v['verifySerial']
            and in_range(day(v['verifyDate']), b.get('beginVerDate'), b.get('endVerDate'))]
    rows = sorted(rows[::-1], key=lambda v: v['verifyDate'], reverse=True)
    info = ('remarks', 'goodsSpec', 'goodsName', 'goodsCount', 'amount', 'orderDate', 'orderValidity', 'tradeCode')
    return {'total': len(rows), 'results': [{'verifySerial': v['verifySerial'], 'verifyDate': v['verifyDate'],
                                             'verifyCode': v['verifyCode'], 'tradeInfo': {k: v[k] for k in info}}
                                            for v in page(rows, r.q.get('pageNo'), r.q.get('pageSize'))]}

def sku(r):
    q = r.q
    company(q.get('code'))
    want = hashlib.md5((q.get('code', '') + key() + q.get('p', '') + q.get('nonce_str', '')).encode('utf-8')).hexdigest()
    if q.get('sign') != want: raise Fail('签名错误')
    g = next((g for g in S['goods'] if q.get('p') in (g['contentCode'], g['code'])), None)
    if not g: raise Fail('商品不存在')
    return {'result': g}

# ---------------------------------------------------------------- pre-auth (fundauth)
def new_auth(b, fee, ch, status, when=None):
    when = when or now()
    a = {'busi_id': S['company']['code'], 'order_no': new_no(), 'out_order_no': b.get('out_order_no') or '',
         'out_request_no': new_no(), 'operator_id': b.get('operator_id'), 'terminal_id': b.get('terminal_id') or '',
         'total_fee': fee, 'totalFreezeAmount': 0, 'restAmount': 0, 'totalPayAmount': 0, 'totalRefundAmount': 0,
         'status': status, 'order_title': b.get('order_title') or '', 'channel_type': str(ch),
         'order_type': str(b.get('order_type') or '1'), 'extend_params': b.get('extend_params') or '',
         'merchant_param': b.get('merchant_param') or '', 'begin_time': t14(when), 'end_time': t14(when),
         'code_value': '', '_charge': None}
    S['auths'].append(a)
    if status == '2':
        frozen(a, when)
    return a

def frozen(a, when=None):
    a.update(status='2', totalFreezeAmount=a['total_fee'], restAmount=a['total_fee'], end_time=t14(when or now()))
    add_op(a, 'FREEZE', a['total_fee'], '2', a['operator_id'], a['terminal_id'], a['out_request_no'], when)

def add_op(a, kind, fee, status, oper, term, no=None, when=None):
    op = {'operation_type': kind, 'out_request_no': no or new_no(), 'order_no': a['order_no'], 'total_fee': fee,
          'status': status, 'begin_time': t14(when or now()), 'end_time': t14(when or now()),
          'operator_id': oper, 'terminal_id': term or '', '_auth': a}
    S['ops'].append(op)
    return op

def auth_row(a, op=None):
    r = {k: v for k, v in a.items() if not k.startswith('_')}
    r.update(operation_type='FREEZE', original_order_no=a['out_order_no'], amount=a['total_fee'])
    if op:
        r.update({k: v for k, v in op.items() if not k.startswith('_')}, original_order_no=a['out_request_no'],
                 amount=op['total_fee'])
    return r

def find_auth(no):
    a = next((a for a in S['auths'] if no and a['out_request_no'] == no), None)
    if not a: raise Fail('预授权订单不存在', 'AUTH_ORDER_NOT_EXIST')
    return a

def fund_op(r, name, allowed, limit, what):
    """Common part of unfreeze / pay / refund: body, sign, order, state and amount (fen) checks."""
    b = signed_body(r, 'busi_id')
    operator(b.get('operator_id'))
    a = find_auth(b.get('out_request_no'))
    if a['status'] not in allowed: raise Fail('当前预授权状态不可%s' % what, 'ORDER_STATUS_INVALID')
    x, limit = int(b.get(name) or 0), limit(a)
    if x <= 0 or x > limit: raise Fail('%s金额超出可%s金额 %s 元' % (what, what, yuan(limit)), 'AMOUNT_INVALID')
    return b, a, x

def freeze(r):
    b = signed_body(r, 'busi_id')
    operator(b.get('operator_id'))
    fee = check_amount(int(b.get('total_fee') or 0))
    ch, code = channel_of(b.get('auth_code')), b.get('auth_code') or ''
    if not ch or ch not in enabled(): raise Fail('无法识别的付款码', 'INVALID_PAYMENT_CHANNEL', 'INVALID_PAYMENT_CHANNEL')
    if code.endswith('9999'): raise Fail('买家余额不足', 'BUYER_BALANCE_NOT_ENOUGH', '冻结失败')
    return auth_row(new_auth(b, fee, ch, '2'))

def create(r):
    b = signed_body(r, 'busi_id')
    operator(b.get('operator_id'))
    fee = check_amount(int(b.get('total_fee') or 0))
    if str(b.get('channel_type')) not in enabled():
        raise Fail('不支持此支付渠道', 'INVALID_PAYMENT_CHANNEL', 'INVALID_PAYMENT_CHANNEL')
    if str(b.get('order_type')) not in ('1', '2'): raise Fail('预授权类型错误', 'INVALID_PARAMETER')
    a = new_auth(b, fee, b['channel_type'], '0')
    a['code_value'] = PAY_BASE + '/stub/pay?code=' + a['out_request_no']
    return auth_row(a)

def fund_query(r):
    return auth_row(find_auth(signed_body(r, 'busi_id').get('out_request_no')))

def unfreeze(r):
    b, a, x = fund_op(r, 'unfreeze_fee', ('2', '15'), lambda a: a['restAmount'], '解冻')
    a['restAmount'] -= x
    a.update(status='3' if a['restAmount'] == 0 else '15', end_time=t14(now()))
    op = add_op(a, 'UNFREEZE', x, '9', b.get('operator_id'), b.get('terminal_id'))
    return dict(auth_row(a), unfreeze_no=op['out_request_no'], out_unfreeze_no=b.get('out_unfreeze_no'),
                unfreeze_fee=x, begin_time=op['begin_time'])

def fund_pay(r):
    b, a, x = fund_op(r, 'pay_fee', ('2', '15'), lambda a: a['restAmount'], '支付')
    auto = a['restAmount'] - x
    a.update(totalPayAmount=a['totalPayAmount'] + x, restAmount=0, status='4', end_time=t14(now()))
    op = add_op(a, 'PAY', x, '12', b.get('operator_id'), b.get('terminal_id'))
    if auto:
        add_op(a, 'UNFREEZE', auto, '9', b.get('operator_id'), b.get('terminal_id'))
    a['_charge'] = new_charge(b.get('operator_id'), b.get('terminal_id'), x, a['channel_type'], None, '1',
                              subject='预授权支付', para=a['merchant_param'])
    return dict(auth_row(a), pay_no=op['out_request_no'], out_pay_no=b.get('out_pay_no'), pay_fee=x,
                auto_unfreeze_fee=auto, begin_time=op['begin_time'])

def fund_refund(r):
    b, a, x = fund_op(r, 'refund_fee', ('4', '20'), lambda a: a['totalPayAmount'] - a['totalRefundAmount'], '退款')
    a['totalRefundAmount'] += x
    a.update(status='19' if a['totalRefundAmount'] == a['totalPayAmount'] else '20', end_time=t14(now()))
    op = add_op(a, 'REFUND', x, '16', b.get('operator_id'), b.get('terminal_id'))
    if a['_charge']:
        refund_row(a['_charge'], x, b.get('operator_id'), b.get('terminal_id'), b.get('refund_subject'))
    return dict(auth_row(a), refund_no=op['out_request_no'], out_refund_no=b.get('out_refund_no'), refund_fee=x,
                begin_time=op['begin_time'])

def send_sms(r):
    b = signed_body(r, 'busi_id')
    find_auth(b.get('out_request_no'))
    if not re.fullmatch(r'1\d{10}', b.get('mobile') or ''): raise Fail('手机号码格式错误', 'INVALID_MOBILE')
    sms = {'time': t19(now()), 'mobile': b['mobile'], 'content': b.get('content', ''),
           'out_request_no': b['out_request_no'], 'busi_id': b['busi_id']}
    S['sms'].append(sms)
    print('SMS to %s: %s' % (sms['mobile'], sms['content']), flush=True)
    return {'out_request_no': b['out_request_no'], 'mobile': b['mobile']}

def fund_trades(r):
    b = signed_body(r, 'busi_id')
    kind, no = b.get('operation_type') or '', b.get('out_request_no')
    if kind == 'FREEZE':
        rows = [auth_row(a) for a in S['auths'] if not no or no == a['out_request_no']
                or any(o['_auth'] is a and o['out_request_no'] == no for o in S['ops'])]
    else:
        rows = [auth_row(o['_auth'], o) for o in S['ops'] if (not kind or o['operation_type'] == kind)
                and (not no or no in (o['out_request_no'], o['_auth']['out_request_no']))]
    rows = [x for x in rows if (not b.get('order_no') or x['order_no'] == b['order_no'])
            and (not b.get('status') or x['status'] == b['status'])
            and in_range(day(x['begin_time']), b.get('beginDate'), b.get('endDate'))]
    rows = sorted(rows[::-1], key=lambda x: x['begin_time'], reverse=True)
    return {'total': len(rows), 'list': page(rows, b.get('pageNum'), b.get('pageSize'))}

# ---------------------------------------------------------------- update, upload, test hooks
def download(r, name):
    if name not in S['apks']: raise Fail('文件不存在')
    return ('application/vnd.android.package-archive', S['apks'][name])

def upload(r):
    ctype = r.headers.get('Content-Type', '')
    rec = {'time': t19(now()), 'host': r.headers.get('Host', ''), 'contentType': ctype, 'fields': {}, 'files': []}
    parts = []
    if ctype.lower().startswith('multipart/'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode('latin-1') + b'\r\n\r\n' + r.body)
        parts = [(p.get_param('name', header='content-disposition'), p.get_filename(), p.get_payload(decode=True) or b'')
                 for p in msg.iter_parts()]
    else:
        parts = [('body', 'body', r.body)] if r.body else []
    for name, filename, data in parts:
        if filename is None:
            rec['fields'][name] = data.decode('utf-8', 'replace')
        else:
            rec['files'].append({'field': name, 'filename': filename, 'size': len(data),
                                 'md5': hashlib.md5(data).hexdigest(), 'content_base64': base64.b64encode(data).decode()})
    if not rec['files']: raise Fail('没有上传文件')
    S['uploads'].append(rec)
    return {'fileCount': len(rec['files'])}

def stub_pay(r):
    """Plays the customer's wallet: pays a waiting QR charge or a waiting pre-auth (create) order."""
    code = r.q.get('code') or r.form().get('code', '')
    if not code: raise Fail('code 必填')
    for c in reversed(S['charges']):
        if code in (c['CHARGE_CODE'], c['CHARGE_DOWN_CODE'], c.get('BAR_CODE')):
            if c['STATE'] != '0': raise Fail('订单不是待付款状态')
            c['STATE'] = '1'
            settle(c)
            return {'kind': 'charge', 'charge': render(c)}
    for a in S['auths']:
        if code in (a['out_request_no'], a['order_no'], a['code_value']):
            if a['status'] != '0': raise Fail('预授权订单不是待冻结状态')
            frozen(a)
            return {'kind': 'fundauth', 'order': auth_row(a)}
    raise Fail('没有此订单: ' + code)

def stub_publish(r):
    p = dict(r.form(), **r.q)
    if not re.fullmatch(r'\d+(\.\d+)*', p.get('appVer', '')): raise Fail('appVer 必填，如 4.2.4')
    return publish(p)

def stub_state(r):
    return {'charges': [render(c, True) for c in S['charges']], 'fundauth': [auth_row(a) for a in S['auths']],
            'operations': [auth_row(o['_auth'], o) for o in S['ops']], 'verifyOrders': S['verify'],
            'users': list(S['users'].values()), 'update': S['update']}

ROUTES = {
    '/': (lambda r: {'message': 'gateway stand-in'}, 'stub'),
    '/posOpen/login': (login, 'pos'), '/posOpen/logout': (logout, 'pos'),
    '/posOpen/reset': (reset, 'pos'), '/posOpen/auth': (auth, 'pos'),
    '/openGateway/openService/preOrder': (lambda r: charge_order(r, False), 'ORDER_RESP'),
    '/openGateway/openService/order': (lambda r: charge_order(r, True), 'ORDER_RESP'),
    '/openGateway/openService/queryTrades': (query_trades, 'ServiceResult'),
    '/openGateway/openService/tradeStatisticQuery': (statistics, 'TRADE_STATISTIC_RESPONSE'),
    '/openGateway/openService/refund': (refund, 'REFUND_RESP'),
    '/openGateway/openService/verify/check': (verify_check, 'verify'),
    '/openGateway/openService/verify/queryResults': (verify_results, 'verify'),
    '/fundgateway/fundauth/freeze': (freeze, 'fund'), '/fundgateway/fundauth/create': (create, 'fund'),
    '/fundgateway/fundauth/query': (fund_query, 'fund'), '/fundgateway/fundauth/unfreeze': (unfreeze, 'fund'),
    '/fundgateway/fundauth/pay': (fund_pay, 'fund'), '/fundgateway/fundauth/refund': (fund_refund, 'fund'),
    '/fundgateway/fundauth/sendSms': (send_sms, 'fund'), '/fundgateway/fundauth/queryTrades': (fund_trades, 'fund'),
    '/sosoOpen/getUpdateInfo': (lambda r: dict(S['update']), 'raw'), '/manage/api/upload': (upload, 'pos'),
    '/stub/pay': (stub_pay, 'stub'), '/stub/publish': (stub_publish, 'stub'), '/stub/reset': (lambda r: load() or {}, 'stub'),
    '/stub/sms': (lambda r: {'sms': S['sms']}, 'stub'), '/stub/uploads': (lambda r: {'uploads': S['uploads']}, 'stub'),
    '/stub/state': (stub_state, 'stub'),
}
PREFIXES = [('/openGateway/openService/query/', lambda r, x, busi: company(busi) and render(find_charge(x)), 'QUERY_RESP', 2),
            ('/openGateway/openService/cancelTrade/', cancel_trade, 'CANCELTRADE_RESP', 2),
            ('/download/', download, 'stub', 1)]

def route(path):
    if path in ROUTES:
        return ROUTES[path][0], ROUTES[path][1], []
    if path == urlsplit(S['company']['skuGetUrl']).path:
        return sku, 'sku', []
    for prefix, fn, kind, n in PREFIXES:
        args = path[len(prefix):].split('/')
        if path.startswith(prefix) and len(args) == n and all(args):
            return fn, kind, args
    return None, 'stub', []

def success(kind, f):
    """The answer shapes the app's parsers test; any other kind is the *_RESP / ServiceResult wrapper key."""
    if kind in ('pos', 'stub'): return dict({'success': 'true', 'message': ''}, **f)
    if kind == 'fund': return {'result': {'return_code': 'SUCCESS', 'return_msg': ''}, 'data': dict(
        {'return_code': 'SUCCESS', 'return_msg': '', 'sub_code': 'SUCCESS', 'sub_msg': ''}, **f)}
    if kind == 'verify': return dict({'result': {'code': 'SUCCESS', 'info': ''}}, **f)
    if kind == 'sku': return dict({'success': True}, **f)
    return f if kind == 'raw' else {kind: dict({'RESULT': {'CODE': 'SUCCESS', 'INFO': ''}}, **f)}

def failure(kind, e):
    if kind in ('pos', 'stub', 'raw'): return {'success': 'false', 'message': e.msg}
    if kind == 'fund' and e.outer: return {'result': {'return_code': 'FAIL', 'return_msg': e.msg}}
    if kind == 'fund': return {'result': {'return_code': 'SUCCESS', 'return_msg': ''},
                               'data': {'return_code': 'FAIL', 'return_msg': e.head, 'sub_code': e.sub, 'sub_msg': e.msg}}
    if kind == 'verify': return {'result': {'code': 'FAIL', 'info': e.msg}}
    if kind == 'sku': return {'success': False, 'error': e.msg}
    return {kind: {'RESULT': {'CODE': 'FAIL', 'INFO': e.msg}}}

# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60

    def setup(self):
        super().setup()
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()

    def read_body(self):
        if 'chunked' not in self.headers.get('Transfer-Encoding', '').lower():
            return self.rfile.read(int(self.headers.get('Content-Length') or 0))
        body = b''
        while True:
            n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
            if n == 0:
                while self.rfile.readline().strip():
                    pass
                return body
            body += self.rfile.read(n) + self.rfile.readline()[:0]

    def json(self):
        try:
            b = json.loads(self.text)
        except ValueError:
            raise Fail('请求报文不是 JSON', 'INVALID_PARAMETER', outer=True)
        if not isinstance(b, dict): raise Fail('请求报文不是 JSON 对象', 'INVALID_PARAMETER', outer=True)
        return b

    def form(self):
        p = dict(self.q)
        if self.text.lstrip().startswith('{'):
            p.update({k: str(v) for k, v in self.json().items()})
        else:
            p.update(parse_qsl(self.text, keep_blank_values=True))
        return p

    def handle_any(self):
        self.body = self.read_body()
        self.text = self.body.decode('utf-8', 'replace')
        url = urlsplit(self.path.encode('latin-1').decode('utf-8', 'replace'))
        self.q = dict(parse_qsl(url.query, keep_blank_values=True))
        path = url.path.rstrip('/') or '/'
        with LOCK:
            fn, kind, args = route(path)
            status = 200
            try:
                if fn is None: raise Fail('no such endpoint: ' + path)
                out = fn(self, *args)
                if isinstance(out, tuple):
                    return self.reply(200, out[1], out[0])
                out = success(kind, out)
            except Fail as e:
                out, status = failure(kind, e), (404 if fn is None else 400 if kind == 'stub' else 200)
            except Exception as e:
                out, status = failure(kind, Fail('请求处理异常: %r' % e, 'SYSTEM_ERROR', outer=True)), 200
        self.reply(status, json.dumps(out, ensure_ascii=False).encode('utf-8'), JSON_TYPE)

    def reply(self, status, data, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('gateway %s %s\n' % (getattr(self, 'headers', None) and self.headers.get('Host', '-'), fmt % args))

class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        sys.stderr.write('gateway connection error from %s: %s\n' % (client_address[0], sys.exc_info()[1]))

def main():
    load()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    https = Server((os.environ.get('GATEWAY_HOST', '0.0.0.0'), 443), Handler)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    http = Server((os.environ.get('GATEWAY_HOST', '0.0.0.0'), 80), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print('gateway ready', flush=True)
    try:
        https.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == '__main__':
    main()
