// Stand-in for the guest house's web service: its data, kept in memory, per owner (id_bnb).
package stub.webservice;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** The date MySQL keeps for "no date", as the app sends "0" or nothing. */
    static final String NO_DATE = "0000-00-00";

    static final String USERS = "utenti", ROOMS = "camere", TARIFFS = "tariffe", SERVICES = "servizi",
            CLIENTS = "clienti", BOOKINGS = "prenotazioni", TEMPLATES = "templates", GREETINGS = "auguri";

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();

    List<Map<String, String>> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    String nextId(String sequence) {
        return String.valueOf(sequences.merge(sequence, 1, Integer::sum));
    }

    Map<String, String> add(String table, Map<String, String> row) {
        row.put("id", nextId(table));
        all(table).add(row);
        return row;
    }

    /** The owner's rows, in list order (id_ordine) where the table has one, else by id. */
    List<Map<String, String>> of(String table, String idBnb) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : all(table)) if (idBnb.equals(r.get("id_bnb"))) rows.add(r);
        rows.sort(Comparator.comparingInt((Map<String, String> r) -> num(r.getOrDefault("id_ordine", "0")))
                .thenComparingInt(r -> num(r.get("id"))));
        return rows;
    }

    /** The row with that id, of that owner when idBnb is given; null when there is none. */
    Map<String, String> get(String table, String id, String idBnb) {
        for (Map<String, String> r : all(table))
            if (r.get("id").equals(id) && (idBnb == null || idBnb.equals(r.get("id_bnb")))) return r;
        return null;
    }

    Map<String, String> user(String id) {
        return get(USERS, id, null);
    }

    /** The owner's bookings by arrival date. */
    List<Map<String, String>> bookings(String idBnb) {
        List<Map<String, String>> rows = of(BOOKINGS, idBnb);
        rows.sort(Comparator.comparing((Map<String, String> b) -> b.get("data_inizio")).thenComparingInt(b -> num(b.get("id"))));
        return rows;
    }

    /** No other booking of the room shares a night between arrival and departure. */
    boolean roomFree(String idRoom, LocalDate from, LocalDate to, String exceptBooking) {
        for (Map<String, String> b : all(BOOKINGS)) {
            if (!b.get("id_camera").equals(idRoom) || b.get("id").equals(exceptBooking)) continue;
            if (date(b.get("data_inizio")).isBefore(to) && from.isBefore(date(b.get("data_fine")))) return false;
        }
        return true;
    }

    /** An option ("to confirm") whose option date has passed. */
    static boolean expired(Map<String, String> b, LocalDate today) {
        String option = b.get("data_opzione");
        return "2".equals(b.get("id_stato")) && !NO_DATE.equals(option) && date(option).isBefore(today);
    }

    static boolean birthday(Map<String, String> client, LocalDate today) {
        String dob = client.get("data_nascita");
        return !NO_DATE.equals(dob) && MonthDay.from(date(dob)).equals(MonthDay.from(today));
    }

    static boolean booked(List<Map<String, String>> bookings, String key, String id) {
        for (Map<String, String> b : bookings) if (b.get(key).equals(id)) return true;
        return false;
    }

    static LocalDate date(String s) {
        return LocalDate.parse(s);
    }

    static boolean isDate(String s) {
        try {
            LocalDate.parse(s);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
