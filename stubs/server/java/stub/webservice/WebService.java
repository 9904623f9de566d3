// Stand-in for the guest house's web service: the PHP scripts under /webservices/ that the app calls.
package stub.webservice;

import static stub.webservice.Json.obj;
import static stub.webservice.Store.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Start: {@code main} (port, default 8088) or {@link #start(int)}; serves http://127.0.0.1:port/webservices/<Script>.php */
public final class WebService {

    private static final Store STORE = new Store();
    private static HttpServer server;

    private static final String[] USER_KEYS = {"id", "id_bnb", "nome", "cognome", "username", "email",
            "ragione_sociale", "indirizzo", "indirizzo_fatturazione", "codice_fiscale", "partita_iva", "token",
            "amministratore", "abilitato"};
    private static final String[] PROFILE_KEYS = {"nome", "cognome", "email", "ragione_sociale", "indirizzo",
            "indirizzo_fatturazione", "codice_fiscale", "partita_iva", "nome_bnb", "indirizzo_bnb", "scadenza_abbonamento"};
    private static final String[] ROOM_TYPES = {"singola", "doppia", "matrimoniale", "multipla"};
    private static final String[] ROOM_TYPE_NAMES = {"Singola", "Doppia", "Matrimoniale", "Multipla"};
    private static final String BOOKING_EXISTS = "elimina_ko_prenotazione_esistente";

    private WebService() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("Web service stand-in on http://127.0.0.1:" + port + "/webservices/");
    }

    /** Starts the server once in this JVM and returns it; later calls return the running one. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/webservices/", WebService::handle);
            s.start();
            server = s;
        }
        return server;
    }

    /** Test hook: stops the server, unreachable until start is called again; the data stays. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** Test hook (no script reaches it): the subscription paid until date (yyyy-MM-dd). */
    public static void setSubscriptionExpiry(String idUtente, String date) {
        synchronized (STORE) {
            Map<String, String> u = STORE.user(idUtente);
            if (u == null || !isDate(date)) throw new IllegalArgumentException(idUtente + " " + date);
            u.put("scadenza_abbonamento", date);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()))
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int code = 200;
        Map<String, Object> reply;
        synchronized (STORE) {
            try {
                reply = name.endsWith(".php") ? run(name.substring(0, name.length() - 4), new P(params)) : null;
                if (reply == null) {
                    code = 404;
                    reply = error("Script sconosciuto: " + name);
                }
            } catch (Fail f) {
                reply = error(f.getMessage());
                if (name.equals("SetPrenotazione.php")) reply.put("id_prenotazione", "0");
            } catch (RuntimeException e) {
                code = 500;
                reply = error("Errore interno: " + e);
            }
        }
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + code + " " + reply.get("status"));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> run(String script, P p) {
        LocalDate today = LocalDate.now();
        switch (script) {
            case "SetRegistrazione": return register(p);
            case "GetLogin": return login(p);
            case "GetProfilo": return obj("status", "ok", "profilo", pick(owner(p), PROFILE_KEYS));
            case "ModificaProfilo": {
                Map<String, String> u = owner(p);
                for (String k : new String[]{"nome", "cognome", "ragione_sociale", "nome_bnb", "indirizzo_bnb"}) p.req(k);
                u.putAll(p.values("nome", "cognome", "indirizzo", "indirizzo_fatturazione", "ragione_sociale",
                        "codice_fiscale", "partita_iva", "indirizzo_bnb", "nome_bnb"));
                return ok("modify_ok");
            }

            case "GetCamere": return obj("status", "ok", "results", STORE.of(ROOMS, bnb(p)));
            case "GetCamera": {
                Map<String, String> room = need(ROOMS, p.req("id_camera"), bnb(p), "Camera non trovata");
                return obj("status", "ok", "camera", room, "tariffe", tariffs(room.get("id"), null, null));
            }
            case "SetCamera":
                return set(ROOMS, "id_camera", p, new String[]{"nome"},
                        new String[]{"nome", "singola", "doppia", "matrimoniale", "multipla"}, "id_camera");
            case "SetCamereOrdine": return order(ROOMS, p);
            case "GetCamereByDate": {
                String bnb = bnb(p);
                Map<String, String> stay = p.values("data_inizio", "data_fine");
                List<Object> rooms = new ArrayList<>(), clients = new ArrayList<>();
                for (Map<String, String> r : STORE.of(ROOMS, bnb))
                    if (free(r.get("id"), stay, null)) rooms.add(obj("id", r.get("id"), "nome", r.get("nome")));
                for (Map<String, String> c : clients(bnb))
                    clients.add(obj("id", c.get("id"), "nome_cliente", (c.get("cognome") + " " + c.get("nome")).trim()));
                return obj("status", "ok", "camere", rooms, "clienti", clients);
            }
            case "GetTipoByCamera": {
                Map<String, String> room = need(ROOMS, p.req("id_camera"), bnb(p), "Camera non trovata");
                List<Object> types = new ArrayList<>();
                for (int i = 0; i < ROOM_TYPES.length; i++)
                    if ("1".equals(room.get(ROOM_TYPES[i]))) types.add(obj("id", String.valueOf(i + 1), "tipo", ROOM_TYPE_NAMES[i]));
                return obj("status", "ok", "tipi", types);
            }

            case "GetTariffa": {
                Map<String, String> t = need(TARIFFS, p.req("id_tariffa"), null, "Tariffa non trovata");
                if (!t.get("id_camera").equals(p.req("id_camera"))) throw new Fail("Tariffa non trovata");
                return obj("status", "ok", "tariffa", t);
            }
            case "SetTariffa":
                return set(TARIFFS, "id_tariffa", p, new String[0],
                        new String[]{"id_camera", "nome", "prezzo", "data_inizio", "data_fine"}, null);
            case "GetTariffeByCamera": {
                String bnb = bnb(p);
                Map<String, String> room = need(ROOMS, p.req("id_camera"), bnb, "Camera non trovata");
                Map<String, String> stay = p.values("data_inizio", "data_fine");
                if (!date(stay.get("data_inizio")).isBefore(date(stay.get("data_fine")))) throw new Fail("Date non valide");
                return obj("status", "ok", "tariffe", tariffs(room.get("id"), date(stay.get("data_inizio")),
                        date(stay.get("data_fine"))), "servizi", services(bnb));
            }

            case "GetServizio":
                return obj("status", "ok", "servizio", service(need(SERVICES, p.req("id_servizio"), bnb(p), "Servizio non trovato")));
            case "SetServizio":
                return set(SERVICES, "id_servizio", p, new String[]{"nome"},
                        new String[]{"nome", "prezzo", "id_tipo"}, null);
            case "GetServizi": return obj("status", "ok", "results", services(bnb(p)));
            case "SetServiziOrdine": return order(SERVICES, p);

            case "GetClienti": return obj("status", "ok", "results", clients(bnb(p)));
            case "GetCliente": {
                String bnb = bnb(p);
                Map<String, String> c = need(CLIENTS, p.req("id_cliente"), bnb, "Cliente non trovato");
                List<Object> previous = new ArrayList<>();
                for (Map<String, String> b : STORE.bookings(bnb))
                    if (b.get("id_cliente").equals(c.get("id"))) previous.add(0, booking(b));
                return obj("status", "ok", "cliente", c, "precedenti_prenotazioni", previous);
            }
            case "SetCliente":
                return set(CLIENTS, "id_cliente", p, new String[]{"cognome"},
                        new String[]{"nome", "cognome", "email", "telefono", "data_nascita"}, "id_cliente");

            case "SetPrenotazione": {
                Map<String, String> u = owner(p);
                String bnb = u.get("id_bnb");
                Map<String, String> b = p.values("id_camera", "id_cliente", "id_tariffa", "prezzo", "id_stato", "id_tipo",
                        "data_inizio", "data_fine", "totale_finale", "anticipo", "sconto", "note", "numero_persone", "data_opzione");
                need(ROOMS, b.get("id_camera"), bnb, "Camera non trovata");
                need(CLIENTS, b.get("id_cliente"), bnb, "Cliente non trovato");
                if (!free(b.get("id_camera"), b, null)) throw new Fail("Camera occupata nelle date scelte");
                b.put("servizi", serviceIds(p.opt("servizi"), bnb));
                b.put("id_bnb", bnb);
                b.put("id_utente", u.get("id"));
                STORE.add(BOOKINGS, b);
                return ok("add_ok", "id_prenotazione", b.get("id"));
            }
            case "GetPrenotazione": {
                Map<String, String> b = ownBooking(p);
                List<Object> extras = new ArrayList<>();
                for (String id : ids(b.get("servizi"))) {
                    Map<String, String> s = STORE.get(SERVICES, id, b.get("id_bnb"));
                    if (s != null) extras.add(service(s));
                }
                return obj("status", "ok", "prenotazione", booking(b), "servizi", extras);
            }
            case "GetPrenotazioni": {
                String bnb = bnb(p);
                Map<String, String> range = p.values("data_inizio", "data_fine");
                LocalDate from = date(range.get("data_inizio")), to = date(range.get("data_fine"));
                List<Map<String, String>> bookings = STORE.bookings(bnb);
                List<Object> rooms = new ArrayList<>();
                for (Map<String, String> r : STORE.of(ROOMS, bnb)) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, String> b : bookings)
                        if (b.get("id_camera").equals(r.get("id")) && !date(b.get("data_inizio")).isAfter(to)
                                && !date(b.get("data_fine")).isBefore(from)) list.add(booking(b));
                    rooms.add(obj("id", r.get("id"), "camera", r.get("nome"), "prenotazioni", list));
                }
                int expired = 0;
                for (Map<String, String> b : bookings) if (expired(b, today)) expired++;
                return obj("status", "ok", "camere", rooms, "prenotazioni_scadute", String.valueOf(expired));
            }
            case "GetPrenotazioniElenco": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> b : STORE.bookings(bnb(p))) list.add(booking(b));
                return obj("status", "ok", "results", list);
            }
            case "ConfermaPrenotazione":
                ownBooking(p).put("id_stato", "1");
                return ok("modify_ok");
            case "DeletePrenotazione":
                STORE.all(BOOKINGS).remove(ownBooking(p));
                return ok("elimina_ok");
            case "ModificaDate": {
                Map<String, String> b = ownBooking(p), v = p.values("id_camera", "data_inizio", "data_fine", "totale_finale");
                need(ROOMS, v.get("id_camera"), b.get("id_bnb"), "Camera non trovata");
                if (!free(v.get("id_camera"), v, b.get("id"))) throw new Fail("Camera occupata nelle date scelte");
                b.putAll(v);
                return ok("modify_ok");
            }
            case "ModificaCameraCliente": {
                Map<String, String> b = ownBooking(p), v = p.values("id_camera", "id_cliente", "id_tipo", "numero_persone");
                need(ROOMS, v.get("id_camera"), b.get("id_bnb"), "Camera non trovata");
                need(CLIENTS, v.get("id_cliente"), b.get("id_bnb"), "Cliente non trovato");
                if (!free(v.get("id_camera"), b, b.get("id"))) throw new Fail("Camera occupata nelle date della prenotazione");
                b.putAll(v);
                return ok("modify_ok");
            }
            case "ModificaTariffaExtra": {
                Map<String, String> b = ownBooking(p), v = p.values("id_tariffa", "prezzo", "totale_finale");
                v.put("servizi", serviceIds(p.opt("servizi"), b.get("id_bnb")));
                b.putAll(v);
                return ok("modify_ok");
            }
            case "ModificaCondizioniEconomiche": {
                Map<String, String> b = ownBooking(p);
                b.putAll(p.values("totale_finale", "anticipo", "sconto", "note", "data_opzione"));
                return ok("modify_ok");
            }

            case "GetTemplates": return obj("status", "ok", "results", STORE.of(TEMPLATES, bnb(p)));
            case "GetTemplate":
                return obj("status", "ok", "template", need(TEMPLATES, p.req("id_template"), bnb(p), "Template non trovato"));
            case "SetTemplate":
                return set(TEMPLATES, "id_template", p, new String[]{"nome"},
                        new String[]{"nome", "header", "footer"}, null);
            case "SetTemplateOrdine": return order(TEMPLATES, p);

            case "GetCompleanni": {
                String bnb = bnb(p);
                List<Object> list = new ArrayList<>();
                for (Map<String, String> c : clients(bnb)) {
                    if (!birthday(c, today)) continue;
                    Map<String, Object> o = new LinkedHashMap<>(c);
                    o.put("id_auguri_inviati", "0");
                    for (Map<String, String> g : STORE.of(GREETINGS, bnb))
                        if (g.get("id_cliente").equals(c.get("id")) && g.get("data").equals(today.toString()))
                            o.put("id_auguri_inviati", g.get("id"));
                    list.add(o);
                }
                return obj("status", "ok", "results", list);
            }
            case "SetAuguri": {
                String bnb = bnb(p);
                List<String> ids = ids(p.req("id_clienti"));
                for (String id : ids) need(CLIENTS, id, bnb, "Cliente non trovato");
                for (String id : ids) {
                    Map<String, String> g = new LinkedHashMap<>();
                    g.put("id_bnb", bnb);
                    g.put("id_cliente", id);
                    g.put("data", today.toString());
                    STORE.add(GREETINGS, g);
                }
                return ok("add_ok");
            }

            case "GetVideo": return obj("status", "ok", "results", videos());
            default: return null;
        }
    }

    private static Map<String, Object> register(P p) {
        for (String k : new String[]{"email", "password", "nome", "cognome", "ragione_sociale", "indirizzo_fatturazione"}) p.req(k);
        String email = p.req("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Email non valida");
        for (Map<String, String> u : STORE.all(USERS))
            if (u.get("email").equalsIgnoreCase(email)) throw new Fail("Utente già registrato");
        Map<String, String> u = p.values("nome", "cognome", "ragione_sociale", "partita_iva", "codice_fiscale", "indirizzo_fatturazione");
        u.put("email", email);
        u.put("username", email);
        u.put("password", hash(p.req("password")));
        u.put("id_bnb", STORE.nextId("bnb"));
        for (String k : new String[]{"indirizzo", "nome_bnb", "indirizzo_bnb", "token"}) u.put(k, "");
        u.put("amministratore", "0");
        u.put("abilitato", "1");
        u.put("scadenza_abbonamento", LocalDate.now().minusDays(1).toString());
        STORE.add(USERS, u);
        return ok("Registrazione completata", "id_utente", u.get("id"));
    }

    private static Map<String, Object> login(P p) {
        String name = p.req("email"), password = hash(p.req("password"));
        for (Map<String, String> u : STORE.all(USERS)) {
            if ((u.get("username").equalsIgnoreCase(name) || u.get("email").equalsIgnoreCase(name))
                    && u.get("password").equals(password)) {
                u.put("token", UUID.randomUUID().toString());
                return obj("status", "ok", "message", "login_ok", "user", pick(u, USER_KEYS));
            }
        }
        throw new Fail("Username o password errati");
    }

    /** Add, modify or delete (action aggiungi/modifica/elimina) one row of the owner. */
    private static Map<String, Object> set(String table, String idKey, P p, String[] required, String[] fields, String bookingKey) {
        String bnb = bnb(p), action = p.req("action");
        if (action.equals("elimina")) {
            Map<String, String> r = need(table, p.req(idKey), bnb, "elimina_ko");
            if (bookingKey != null && booked(STORE.of(BOOKINGS, bnb), bookingKey, r.get("id"))) throw new Fail(BOOKING_EXISTS);
            STORE.all(table).remove(r);
            if (table.equals(ROOMS)) STORE.all(TARIFFS).removeIf(t -> t.get("id_camera").equals(r.get("id")));
            return ok("elimina_ok", idKey, r.get("id"));
        }
        Map<String, String> r;
        if (action.equals("aggiungi")) r = new LinkedHashMap<>();
        else if (action.equals("modifica")) r = need(table, p.req(idKey), bnb, "modify_ko");
        else throw new Fail("Azione sconosciuta: " + action);
        for (String k : required) p.req(k);
        Map<String, String> v = p.values(fields);
        if (table.equals(CLIENTS) && v.get("nome").equals("0")) v.put("nome", "");
        if (table.equals(TARIFFS)) {
            need(ROOMS, v.get("id_camera"), bnb, "Camera non trovata");
            if (date(v.get("data_fine")).isBefore(date(v.get("data_inizio")))) throw new Fail("Date non valide");
        }
        r.putAll(v);
        if (action.equals("modifica")) return ok("modify_ok", idKey, r.get("id"));
        if (table.equals(ROOMS) || table.equals(SERVICES) || table.equals(TEMPLATES))
            r.put("id_ordine", p.opt("id_ordine").matches("\\d+") ? p.opt("id_ordine") : String.valueOf(STORE.of(table, bnb).size()));
        r.put("id_bnb", bnb);
        STORE.add(table, r);
        return ok("add_ok", idKey, r.get("id"));
    }

    /** ids_list ("3,1,2,") gives the owner's new list order. */
    private static Map<String, Object> order(String table, P p) {
        String bnb = bnb(p);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ids(p.req("ids_list"))) rows.add(need(table, id, bnb, "elimina_ko"));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("id_ordine", String.valueOf(i));
        return ok("modify_ok");
    }

    private static Map<String, String> owner(P p) {
        String bnb = p.opt("id_bnb"), id = p.opt("id_utente");
        if (bnb.isEmpty() && id.isEmpty()) throw new Fail("Campo mancante: id_bnb");
        for (Map<String, String> u : STORE.all(USERS))
            if ((bnb.isEmpty() || bnb.equals(u.get("id_bnb"))) && (id.isEmpty() || id.equals(u.get("id")))) return u;
        throw new Fail("Utente sconosciuto");
    }

    private static String bnb(P p) {
        return owner(p).get("id_bnb");
    }

    private static Map<String, String> ownBooking(P p) {
        return need(BOOKINGS, p.req("id_prenotazione"), owner(p).get("id_bnb"), "Prenotazione non trovata");
    }

    private static Map<String, String> need(String table, String id, String bnb, String message) {
        Map<String, String> r = STORE.get(table, id, bnb);
        if (r == null) throw new Fail(message);
        return r;
    }

    /** The stay (data_inizio before data_fine) has no night in common with another booking of the room. */
    private static boolean free(String idRoom, Map<String, String> stay, String exceptBooking) {
        LocalDate from = date(stay.get("data_inizio")), to = date(stay.get("data_fine"));
        if (!from.isBefore(to)) throw new Fail("Date non valide");
        return STORE.roomFree(idRoom, from, to, exceptBooking);
    }

    /** The room's tariffs by start date; with a stay, those valid for at least one of its nights. */
    private static List<Map<String, String>> tariffs(String idRoom, LocalDate from, LocalDate to) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> t : STORE.all(TARIFFS)) {
            if (!t.get("id_camera").equals(idRoom)) continue;
            if (from == null || (date(t.get("data_inizio")).isBefore(to) && !date(t.get("data_fine")).isBefore(from))) list.add(t);
        }
        list.sort(Comparator.comparing(t -> t.get("data_inizio")));
        return list;
    }

    private static List<Object> services(String bnb) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : STORE.of(SERVICES, bnb)) list.add(service(s));
        return list;
    }

    private static Map<String, Object> service(Map<String, String> s) {
        Map<String, Object> o = new LinkedHashMap<>(s);
        o.put("tipo_servizio", s.get("id_tipo"));
        return o;
    }

    private static String serviceIds(String raw, String bnb) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids(raw)) sb.append(need(SERVICES, id, bnb, "Servizio non trovato").get("id")).append(',');
        return sb.toString();
    }

    private static List<Map<String, String>> clients(String bnb) {
        List<Map<String, String>> list = STORE.of(CLIENTS, bnb);
        list.sort(Comparator.comparing((Map<String, String> c) -> c.get("cognome").toLowerCase())
                .thenComparing(c -> c.get("nome").toLowerCase()));
        return list;
    }

    private static Map<String, Object> booking(Map<String, String> b) {
        Map<String, String> c = STORE.get(CLIENTS, b.get("id_cliente"), null), r = STORE.get(ROOMS, b.get("id_camera"), null);
        Map<String, Object> o = new LinkedHashMap<>(b);
        String name = c == null ? "" : c.get("nome"), surname = c == null ? "" : c.get("cognome");
        o.put("nome", name);
        o.put("cognome", surname);
        o.put("nome_cliente", name);
        o.put("cognome_cliente", surname);
        o.put("nome_camera", r == null ? "" : r.get("nome"));
        o.put("totale", b.get("totale_finale"));
        return o;
    }

    private static List<Object> videos() {
        List<Object> list = new ArrayList<>();
        try (InputStream in = WebService.class.getResourceAsStream("video.tsv");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                list.add(obj("ID", f[0], "post_title", f[1], "link", f[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    private static List<String> ids(String raw) {
        List<String> ids = new ArrayList<>();
        for (String s : raw.split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        return ids;
    }

    private static Map<String, Object> pick(Map<String, String> row, String[] keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : keys) o.put(k, row.getOrDefault(k, ""));
        return o;
    }

    private static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> o = obj("status", "ok", "message", message);
        o.putAll(obj(kv));
        return o;
    }

    private static Map<String, Object> error(String message) {
        return obj("status", "error", "message", message);
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A refused request: answered as status "error" with the message the callers compare. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    /** The request's parameters (query string and form body), checked and normalised per field. */
    private static final class P {
        private final Map<String, String> m;

        P(Map<String, String> m) {
            this.m = m;
        }

        String opt(String k) {
            String v = m.get(k);
            return v == null ? "" : v.trim();
        }

        String req(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new Fail("Campo mancante: " + k);
            return v;
        }

        Map<String, String> values(String... keys) {
            Map<String, String> v = new LinkedHashMap<>();
            for (String k : keys) v.put(k, value(k));
            return v;
        }

        private String value(String k) {
            String v = opt(k);
            switch (k) {
                case "prezzo": case "totale_finale": case "anticipo": case "sconto":
                    try {
                        Double.parseDouble(req(k));
                        return v;
                    } catch (NumberFormatException e) {
                        throw new Fail("Numero non valido: " + k);
                    }
                case "data_inizio": case "data_fine":
                    if (!isDate(req(k))) throw new Fail("Data non valida: " + k);
                    return v;
                case "data_nascita": case "data_opzione":
                    if (v.isEmpty() || v.equals("0") || v.equals(NO_DATE)) return NO_DATE;
                    if (!isDate(v)) throw new Fail("Data non valida: " + k);
                    return v;
                case "singola": case "doppia": case "matrimoniale": case "multipla":
                    return "1".equals(v) ? "1" : "0";
                case "id_tipo": case "id_stato": case "numero_persone": {
                    int n = num(req(k));
                    if (n < 1 || (n > 4 && !k.equals("numero_persone")) || (n > 3 && k.equals("id_stato")))
                        throw new Fail("Valore non valido: " + k);
                    return String.valueOf(n);
                }
                case "id_tariffa": return v.isEmpty() ? "0" : v;
                case "id_camera": case "id_cliente": return req(k);
                case "email": case "telefono": case "note": return v.equals("0") ? "" : v;
                default: return v;
            }
        }
    }
}
