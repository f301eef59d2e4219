// Stand-in for the ISO8583 acquirer host (test side; the real host cannot be had) that SaleActivity,
// BalanceActivity, VoidActivity and SearchInformation talk to over TCP. It unpacks the app's messages
// (Iso8583), and does the work: a sale lowers the card's balance and is recorded, a balance inquiry
// answers the balance, a void gives back a recorded sale, a reversal undoes what it names.
// Cards (PAN, PIN, balance) are handed in by the test: addCard(...).
package com.braridex.stub;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AcquirerHost {

    private AcquirerHost() {
    }

    public static final String TPDU = "6000030000";
    public static final int DEFAULT_PORT = 5000;
    private static final String RUNNING = "braridex.stub.acquirerHost";

    /** A card account of the issuer side. */
    public static final class Card {
        public final String pan;
        /** null: the PIN is not checked. */
        public final String pin;
        public volatile long balance;

        Card(String pan, String pin, long balance) {
            this.pan = pan;
            this.pin = pin;
            this.balance = balance;
        }
    }

    /** A transaction the host approved. */
    public static final class Txn {
        public final String type;   // "sale" / "void"
        public final String tid;
        public final String mid;
        public final String pan;
        public final long amount;
        public final String stan;
        public final String batch;
        public final String rrn;
        public final String auth;
        public final String date;   // MMdd
        public final String time;   // HHmmss
        public volatile boolean voided;
        public volatile boolean reversed;
        Txn original;

        Txn(String type, String tid, String mid, String pan, long amount, String stan, String batch,
            String rrn, String auth, String date, String time) {
            this.type = type;
            this.tid = tid;
            this.mid = mid;
            this.pan = pan;
            this.amount = amount;
            this.stan = stan;
            this.batch = batch;
            this.rrn = rrn;
            this.auth = auth;
            this.date = date;
            this.time = time;
        }
    }

    private static final Map<String, Card> CARDS = new HashMap<String, Card>();
    static final List<Txn> TXNS = new ArrayList<Txn>();
    private static final List<String> LOG = new ArrayList<String>();
    private static final AtomicInteger RRN = new AtomicInteger(100000);
    private static ServerSocket server;
    private static Thread acceptor;

    // ------------------------------------------------------------------ lifecycle

    static synchronized void start() throws IOException {
        if (server != null && System.getProperties().get(RUNNING) == server) {
            return;
        }
        server = null;
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DEFAULT_PORT));
        } catch (IOException busy) {
            s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        }
        server = s;
        System.getProperties().put(RUNNING, s);
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(server);
            }
        }, "acquirer-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            if (System.getProperties().get(RUNNING) == server) {
                System.getProperties().remove(RUNNING);
            }
            server = null;
        }
    }

    static void takeOver() {
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof ServerSocket) {
            try {
                ((ServerSocket) other).close();
            } catch (IOException ignored) {
                // closing anyway
            }
            System.getProperties().remove(RUNNING);
        }
    }

    static void reset() {
        synchronized (MerchantServer.lock()) {
            CARDS.clear();
            TXNS.clear();
            LOG.clear();
        }
    }

    /** The TCP port the host listens on (127.0.0.1); getMposInfo.do / queryPosInfo.do hand it to the app. */
    public static synchronized int port() {
        return server == null ? DEFAULT_PORT : server.getLocalPort();
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Hands in a card the issuer knows: its PAN, its PIN (null = not checked) and balance in fen. */
    public static void addCard(String pan, String pin, long balanceFen) {
        synchronized (MerchantServer.lock()) {
            CARDS.put(pan, new Card(pan, pin, balanceFen));
        }
    }

    /**
     * Debits a card for a payment that does not go through ISO8583 (the bill-payment server):
     * "00" done, "14" unknown card, "51" not enough balance.
     */
    static String debit(String pan, long fen) {
        synchronized (MerchantServer.lock()) {
            Card c = CARDS.get(pan);
            if (c == null) {
                return "14";
            }
            if (fen <= 0) {
                return "13";
            }
            if (c.balance < fen) {
                return "51";
            }
            c.balance -= fen;
            LOG.add("debit " + pan + " " + fen + " -> 00");
            return "00";
        }
    }

    /** Approved card sales of a MID not yet settled (today's, not voided or reversed), in fen. */
    static long unsettled(String mid) {
        synchronized (MerchantServer.lock()) {
            String today = new SimpleDateFormat("MMdd", Locale.US).format(new Date());
            long sum = 0;
            for (Txn t : TXNS) {
                if ("sale".equals(t.type) && t.mid.equals(mid) && !t.voided && !t.reversed && today.equals(t.date)) {
                    sum += t.amount;
                }
            }
            return sum;
        }
    }

    /** The card's balance in fen, or -1 for an unknown card. */
    public static long balance(String pan) {
        synchronized (MerchantServer.lock()) {
            Card c = CARDS.get(pan);
            return c == null ? -1 : c.balance;
        }
    }

    public static List<Txn> transactions() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<Txn>(TXNS);
        }
    }

    /** One line per message exchanged: "0200/000000 -> 00" etc. */
    public static List<String> log() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<String>(LOG);
        }
    }

    // ------------------------------------------------------------------ work

    private static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                final Socket c = s.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        converse(c);
                    }
                }, "acquirer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void converse(Socket c) {
        try {
            c.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (EOFException end) {
                    break;
                }
                byte[] body = new byte[len];
                in.readFully(body);
                Iso8583 req = Iso8583.parse(body);
                Iso8583 rsp;
                synchronized (MerchantServer.lock()) {
                    rsp = answer(req);
                    LOG.add(req.mti + "/" + req.get(3) + " -> " + rsp.get(39));
                }
                out.write(rsp.pack());
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }

    private static Iso8583 answer(Iso8583 q) {
        Iso8583 r = new Iso8583();
        String t = q.tpdu;
        r.tpdu = t.substring(0, 2) + t.substring(6, 10) + t.substring(2, 6);
        r.mti = String.format("%04d", Integer.parseInt(q.mti) + 10);
        for (int n : new int[] {2, 3, 4, 11, 22, 25, 41, 42, 49}) {
            r.set(n, q.get(n));
        }
        Date now = new Date();
        String time = new SimpleDateFormat("HHmmss", Locale.US).format(now);
        String date = new SimpleDateFormat("MMdd", Locale.US).format(now);
        r.set(12, time).set(13, date);
        String proc = q.get(3) == null ? "" : q.get(3);
        String tid = trim(q.get(41));
        String mid = trim(q.get(42));
        String pan = q.get(2);
        if (pan == null && q.get(35) != null) {
            pan = q.get(35).split("=")[0];
        }
        String f61 = q.get(61);
        String batch = f61 != null && f61.length() >= 6 ? f61.substring(0, 6) : "000001";
        if (f61 != null) {
            r.set(61, f61.length() >= 15 ? f61.substring(0, 15) + "00" + brand(pan) : f61);
        }

        MerchantServer.Terminal term = MerchantServer.terminal(tid);
        if (term == null || !term.mid.equals(mid)) {
            return r.set(39, "03");
        }
        if ("0400".equals(q.mti)) {
            reverse(tid, q.get(11));
            return r.set(39, "00");
        }
        if (!"0200".equals(q.mti)) {
            return r.set(39, "12");
        }
        Card card = pan == null ? null : CARDS.get(pan);
        if (card == null) {
            return r.set(39, "14");
        }
        String exp = q.get(14);
        if (exp != null && exp.length() == 4 && exp.compareTo(new SimpleDateFormat("yyMM", Locale.US).format(now)) < 0) {
            return r.set(39, "54");
        }
        if (card.pin != null) {
            String block = q.get(52);
            String pin = null;
            if (block != null) {
                try {
                    pin = Des.pin(term.pinKey, Hex.decode(block), pan);
                } catch (RuntimeException e) {
                    pin = null;
                }
            }
            if (!card.pin.equals(pin)) {
                return r.set(39, "55");
            }
        }
        long amount = q.get(4) == null ? 0 : Long.parseLong(q.get(4));
        String rrn = String.format("%012d", RRN.incrementAndGet());
        String auth = String.format("%06d", RRN.get() % 1000000);
        if (proc.startsWith("31")) {
            r.fields.remove(4);
            r.set(37, rrn);
            r.set(54, "1002156C" + String.format("%012d", card.balance));
            r.set(39, "00");
            return withIcc(q, r);
        }
        if (proc.startsWith("00")) {
            if (amount <= 0) {
                return r.set(39, "13");
            }
            if (card.balance < amount) {
                return r.set(39, "51");
            }
            card.balance -= amount;
            TXNS.add(new Txn("sale", tid, mid, pan, amount, q.get(11), batch, rrn, auth, date, time));
            r.set(37, rrn).set(38, auth).set(39, "00");
            r.set(43, merchantName(mid));
            return withIcc(q, r);
        }
        if (proc.startsWith("20")) {
            String f62 = q.get(62);
            String origStan = f62 != null && f62.length() >= 10 ? f62.substring(4, 10) : "";
            Txn orig = null;
            for (Txn x : TXNS) {
                if ("sale".equals(x.type) && x.tid.equals(tid) && x.stan.equals(origStan) && !x.reversed) {
                    orig = x;
                }
            }
            if (orig == null || !orig.pan.equals(pan)) {
                return r.set(39, "25");
            }
            if (orig.voided) {
                return r.set(39, "12");
            }
            if (orig.amount != amount) {
                return r.set(39, "13");
            }
            orig.voided = true;
            card.balance += orig.amount;
            Txn v = new Txn("void", tid, mid, pan, amount, q.get(11), batch, rrn, auth, date, time);
            v.original = orig;
            TXNS.add(v);
            r.set(37, rrn).set(38, auth).set(39, "00");
            r.set(43, merchantName(mid));
            return withIcc(q, r);
        }
        return r.set(39, "12");
    }

    /** Undoes the approved sale or void with this STAN on this terminal, if any. */
    private static void reverse(String tid, String stan) {
        for (int i = TXNS.size() - 1; i >= 0; i--) {
            Txn x = TXNS.get(i);
            if (x.tid.equals(tid) && x.stan.equals(stan) && !x.reversed) {
                x.reversed = true;
                Card c = CARDS.get(x.pan);
                if ("sale".equals(x.type) && !x.voided) {
                    if (c != null) {
                        c.balance += x.amount;
                    }
                } else if ("void".equals(x.type) && x.original != null) {
                    x.original.voided = false;
                    if (c != null) {
                        c.balance -= x.amount;
                    }
                }
                return;
            }
        }
    }

    private static Iso8583 withIcc(Iso8583 q, Iso8583 r) {
        if (q.get(55) != null) {
            r.set(55, "8A023030"); // authorisation response code "00" for the card
        }
        return r;
    }

    private static String merchantName(String mid) {
        MerchantServer.Merchant m = MerchantServer.byMidPublic(mid);
        String name = m == null ? mid : m.merchantName;
        return name;
    }

    private static String brand(String pan) {
        if (pan != null && pan.startsWith("4")) {
            return "VISA";
        }
        if (pan != null && pan.startsWith("5")) {
            return "MASTER";
        }
        return "CUP";
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
