/*
 * StandInServer: a stand-in for the app's web server (the real one can't be had). It keeps all
 * its data in memory, starts with fresh seed data (users, lookups, events, game cards), and does
 * the real work the app expects: checks tokens, stores, updates, links, filters, counts and
 * deletes. It follows the parameter names the app's screens send.
 * Plain JDK only (com.sun.net.httpserver); it writes its own JSON.
 *
 * URLs: <base>mobile/<action>, <base>mobile_auth/<action> (form-encoded POST), GET
 * <base>img/placeholder.png. Failure is the plain body 0.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles each request through the synchronized answer method, so calls run one at a time against
 * shared in-memory maps. Actions under mobile need no login, while actions under mobile_auth first
 * load the user by idUMUtente and compare the token. Access to athletes, trainings and monitorings
 * is checked through the owning team's owner. Bad or missing parameters, unknown ids, refused
 * access and unknown actions all return the body 0 with HTTP status 200. Seed users get ids 1 to
 * 3, and later rows share one counter that starts at 100. Tokens are random on each start, so a
 * client must log in again after a restart.
 */
public class StandInServer {

    // ------------------------------------------------------------------ data

    /** A lookup row: id, Italian and English name, and a parent id (e.g. a comune's nation). */
    record Named(int id, String it, String en, int parent) {
        String in(String lang) { return lang.equals("en") ? en : it; }
    }

    static class User {
        int id, tipo; Integer formatore; String nome, cognome, username, password, token,
                cellulare, email, codice; LocalDate nascita;
    }

    static class Team {
        int id, owner, idDisciplina, idNazione, idComune, schedaFinale;
        String nomeSquadra, nomeSocieta, note; TreeSet<Integer> eta = new TreeSet<>();
    }

    static class Athlete {
        int id, team, mamma, papa, sesso; LocalDate nascita;
        Map<String, String> text = new LinkedHashMap<>(); TreeSet<Integer> pasti = new TreeSet<>();
    }

    static class Training {
        int id, team, gara; LocalDate data; String nomeSocieta, o1, o2, o3, campo;
        List<Integer> cards = new ArrayList<>(); Set<Integer> presenti = new TreeSet<>();
    }

    static class Card {
        int id, tecnica, tattica, preatletica, complementare, complessita, aperture;
        Integer author; String img1 = "", img2 = "", img3 = "";
        Map<String, String[]> text = new LinkedHashMap<>(); // key -> {it, en}
        List<Integer> cats = new ArrayList<>();
    }

    static class Monitoring {
        int id, atleta, disciplina, tipo, allSett, allOre, partite, mancino; LocalDate data;
        double peso, altezza, bmi, corsa, salto, lancio, valutazione;
        String denominazione = "", descrizione = "", unita = "";
    }

    static class Event { int id; String[] titolo, testo, categorie; LocalDate inizio, fine; String img; }

    static final String[] ATH_TEXT = {"Note", "SportAnniPrecedenti", "SportDesiderato", "SportPraticato",
            "OrePC", "OreScuola", "OreEducazioneFisica", "OreMotoriaLibera", "OreSport", "OreAltraAttivita",
            "OreGiocoLibero", "OreStudio", "OreSpostamenti", "OreSonno"};
    static final String[] CARD_TEXT = {"Nome", "Descrizione", "Spazio", "Materiale", "Regole",
            "Osservazioni", "Note", "Video"};
    static final DateTimeFormatter OUT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final SecureRandom RND = new SecureRandom();

    final List<Named> discipline = new ArrayList<>(), nazioni = new ArrayList<>(), comuni = new ArrayList<>(),
            titoli = new ArrayList<>(), sessi = new ArrayList<>(), categorie = new ArrayList<>(),
            complessita = new ArrayList<>(), tipiMonitoraggio = new ArrayList<>(), pasti = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<Integer, Athlete> athletes = new LinkedHashMap<>();
    final Map<Integer, Training> trainings = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<Integer, Monitoring> monitorings = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final Map<Integer, Map<String, String>> finalForms = new LinkedHashMap<>(); // form id -> values
    int nextId = 100; // one counter for every new row, so ids never repeat

    private final HttpServer http;
    private final ExecutorService executor;
    private final byte[] png;

    // ------------------------------------------------------------------ lifecycle

    private StandInServer(int port) throws IOException {
        png = loadPng();
        seed();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts a server with fresh seed data; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer listening on http://localhost:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private static byte[] loadPng() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("placeholder.png")) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Path.of("stubs/server/placeholder.png"));
    }

    String imgUrl(String name) { return name.isEmpty() ? "" : "http://localhost:" + port() + "/img/" + name; }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/img/placeholder.png")) {
                send(ex, "image/png", png);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] parts = path.split("/");
            String out = "0";
            if (parts.length == 3 && (parts[1].equals("mobile") || parts[1].equals("mobile_auth"))) {
                out = answer(parts[1], parts[2], parseForm(body));
            }
            send(ex, "text/plain; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Thrown to answer 0. */
    @SuppressWarnings("serial") static class Fail extends RuntimeException { Fail() { super(null, null, false, false); } }

    private synchronized String answer(String area, String action, Map<String, String> p) {
        try {
            Req r = new Req(p);
            if (area.equals("mobile")) return out(publicAction(action, r));
            r.user = users.get(r.optInt("idUMUtente", -1));
            if (r.user == null || !r.user.token.equals(p.get("token"))) return "0";
            return out(authAction(action, r));
        } catch (Fail | IllegalArgumentException | java.time.DateTimeException e) {
            return "0"; // missing or bad parameter, unknown id, not allowed
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "0";
        }
    }

    private static String out(Object o) { return o instanceof String s ? s : Json.write(o); }

    /** The request's parameters, with typed readers that fail (answer 0) on missing or bad values. */
    static class Req {
        final Map<String, String> p; final String lang; User user;
        Req(Map<String, String> p) { this.p = p; this.lang = "en".equals(p.get("lang")) ? "en" : "it"; }
        String str(String k) { String v = p.get(k); if (v == null) throw new Fail(); return v; }
        String opt(String k) { return p.getOrDefault(k, ""); }
        int num(String k) { return Integer.parseInt(str(k).trim()); }
        int optInt(String k, int def) { String v = p.get(k); return v == null || v.isBlank() ? def : Integer.parseInt(v.trim()); }
        double dbl(String k) { double d = Double.parseDouble(str(k).trim()); if (Double.isNaN(d) || Double.isInfinite(d)) throw new Fail(); return d; }
        int flag(String k) { int v = num(k); if (v != 0 && v != 1) throw new Fail(); return v; }
        LocalDate date(String k) { return LocalDate.parse(str(k).trim()); }
        /** Values of every key prefix[...] (e.g. eta['0']), in index order; indices may have gaps. */
        List<Integer> indexed(String prefix) {
            TreeMap<Integer, Integer> m = new TreeMap<>();
            for (var e : p.entrySet()) {
                String k = e.getKey();
                if (!k.startsWith(prefix + "[") || !k.endsWith("]")) continue;
                String idx = k.substring(prefix.length() + 1, k.length() - 1).replace("'", "").replace("\"", "");
                m.put(Integer.parseInt(idx.trim()), Integer.parseInt(e.getValue().trim()));
            }
            return new ArrayList<>(m.values());
        }
    }

    // ------------------------------------------------------------------ endpoints

    private Object publicAction(String action, Req r) {
        switch (action) {
            case "login": {
                String u = r.str("username"), pw = r.str("password");
                for (User x : users.values()) if (x.username.equals(u) && x.password.equals(pw)) return userJson(x);
                return "0";
            }
            case "checkCodice": {
                String c = r.str("codice").trim();
                return trainerByCode(c) != null ? "1" : "0";
            }
            case "registrazione": {
                String u = r.str("username").trim(), pw = r.str("password");
                if (u.isEmpty() || pw.isEmpty()) return "0";
                for (User x : users.values()) if (x.username.equalsIgnoreCase(u)) return "0";
                String dn = r.opt("dataNascita").trim();
                LocalDate nascita = dn.isEmpty() ? null : LocalDate.parse(dn);
                User t = trainerByCode(r.opt("codice").trim());
                User n = addUser(1, r.opt("nome"), r.opt("cognome"), u, pw, nascita, r.opt("cellulare"), r.opt("mail"),
                        null, t == null ? null : t.id);
                return String.valueOf(n.id);
            }
            case "listaEventi": {
                List<Object> l = new ArrayList<>();
                for (Event e : events.values()) l.add(Json.obj("idEVEvento", e.id, "Titolo_it", e.titolo[0],
                        "Titolo_en", e.titolo[1], "Testo_it", e.testo[0], "Testo_en", e.testo[1],
                        "DataInizio", fmt(e.inizio), "DataFine", fmt(e.fine), "Immagine", imgUrl(e.img),
                        "Categorie", e.categorie[r.lang.equals("en") ? 1 : 0]));
                return l;
            }
            case "listaCategorie":
                return namedList(categorie, "idSGCategoria", "Nome");
            default:
                throw new Fail();
        }
    }

    private Object authAction(String action, Req r) {
        User u = r.user;
        switch (action) {
            case "listaAllenatori": {
                if (u.tipo != 2) throw new Fail();
                List<Object> l = new ArrayList<>();
                for (User x : users.values()) if (Objects.equals(x.formatore, u.id)) l.add(userJson(x));
                return l;
            }
            case "listaSquadre": {
                List<Object> l = new ArrayList<>();
                for (Team t : teams.values()) if (t.owner == u.id) l.add(teamJson(t));
                return l;
            }
            case "setupNuovaSquadra": {
                List<Object> com = new ArrayList<>();
                for (Named c : comuni) com.add(Json.obj("idComune", c.id(), "idNazione", c.parent(), "NomeComune", c.it()));
                return Json.obj("disciplina_list", namedList(discipline, "idDisciplina", "Nome"),
                        "nazione_list", namedList(nazioni, "idNazione", "NomeNazione"), "comune_list", com,
                        "monitoraggio_tipo_list", namedList(tipiMonitoraggio, "idATSchedaMonitoraggioTipo", "Nome"));
            }
            case "aggiungiSquadra": {
                Team t = r.p.containsKey("idSQSquadra") ? team(u, r.num("idSQSquadra")) : null;
                int disc = lookup(discipline, r.num("idDisciplina")).id();
                int naz = lookup(nazioni, r.num("idNazione")).id();
                int com = r.optInt("idComune", 0);
                if (com != 0 && lookup(comuni, com).parent() != naz) throw new Fail();
                TreeSet<Integer> eta = new TreeSet<>();
                for (int e : r.indexed("eta")) { if (e < 1 || e > 4) throw new Fail(); eta.add(e); }
                String nomeSquadra = r.str("nomeSquadra"), nomeSocieta = r.str("nomeSocieta");
                if (t == null) { t = new Team(); t.id = nextId++; t.owner = u.id; teams.put(t.id, t); }
                t.idDisciplina = disc; t.idNazione = naz; t.idComune = com; t.eta = eta;
                t.nomeSquadra = nomeSquadra; t.nomeSocieta = nomeSocieta; t.note = r.opt("note");
                return String.valueOf(t.id);
            }
            case "eliminaSquadra": {
                Team t = team(u, r.num("idSQSquadra"));
                teams.remove(t.id);
                for (Athlete a : new ArrayList<>(athletes.values())) if (a.team == t.id) deleteAthlete(a);
                trainings.values().removeIf(x -> x.team == t.id);
                finalForms.values().removeIf(f -> f.get("idSQSquadra").equals(String.valueOf(t.id)));
                return "1";
            }
            case "listaAtleti": {
                Team t = team(u, r.num("idSQSquadra"));
                List<Object> l = new ArrayList<>();
                for (Athlete a : athletes.values()) if (a.team == t.id) l.add(athleteJson(a, r.lang, null));
                return l;
            }
            case "setupNuovoAtleta":
                return Json.obj("titoloStudio_list", namedList(titoli, "idTitoloStudio", "Nome"),
                        "sesso_list", namedList(sessi, "idSesso", "Nome"));
            case "aggiungiAtleta": {
                Team t = team(u, r.num("idSQSquadra"));
                Athlete a = r.p.containsKey("idATAtleta") ? athlete(u, r.num("idATAtleta")) : null;
                int mamma = lookup(titoli, r.num("idTitoloStudioMamma")).id();
                int papa = lookup(titoli, r.num("idTitoloStudioPapa")).id();
                int sesso = lookup(sessi, r.num("idSesso")).id();
                LocalDate nascita = r.date("dataNascita");
                TreeSet<Integer> ps = new TreeSet<>();
                for (int m : r.indexed("pasti")) ps.add(lookup(pasti, m).id());
                if (a == null) { a = new Athlete(); a.id = nextId++; athletes.put(a.id, a); }
                a.team = t.id; a.mamma = mamma; a.papa = papa; a.sesso = sesso; a.nascita = nascita; a.pasti = ps;
                for (String k : ATH_TEXT) a.text.put(k, r.opt(k));
                return String.valueOf(a.id);
            }
            case "eliminaAtleta":
                deleteAthlete(athlete(u, r.num("idATAtleta")));
                return "1";
            case "schedaIngresso": {
                Athlete a = athlete(u, r.num("idATAtleta"));
                Map<String, Object> o = new LinkedHashMap<>();
                for (String k : ATH_TEXT) if (!k.equals("Note")) o.put(k, a.text.get(k));
                List<Object> nomi = new ArrayList<>();
                for (int m : a.pasti) nomi.add(lookup(pasti, m).in(r.lang));
                o.put("tipologiePasti", nomi);
                o.put("numeroMonitoraggi", monitorings.values().stream().filter(m -> m.atleta == a.id).count());
                return o;
            }
            case "listaAllenamentiSquadra": {
                Team t = team(u, r.num("idSQSquadra"));
                List<Object> l = new ArrayList<>();
                for (Training x : trainings.values()) if (x.team == t.id) l.add(trainingJson(x));
                return l;
            }
            case "nuovoAllenamento": {
                Team t = team(u, r.num("idSQSquadra"));
                Training x = r.p.containsKey("idAllenamento") ? training(u, r.num("idAllenamento")) : null;
                if (x != null && x.team != t.id) throw new Fail();
                LocalDate data = r.date("data");
                int gara = r.flag("gara");
                List<Integer> schede = new ArrayList<>();
                for (int c : r.indexed("schede")) { if (card(c) == null) throw new Fail(); if (!schede.contains(c)) schede.add(c); }
                String o1 = r.str("obiettivo1");
                if (x == null) { x = new Training(); x.id = nextId++; x.team = t.id; trainings.put(x.id, x); }
                x.data = data; x.gara = gara; x.cards = schede; x.o1 = o1; x.o2 = r.opt("obiettivo2");
                x.o3 = r.opt("obiettivo3"); x.campo = r.opt("trascrizione");
                x.nomeSocieta = r.p.getOrDefault("nomeSocieta", t.nomeSocieta);
                return String.valueOf(x.id);
            }
            case "eliminaAllenamento":
                trainings.remove(training(u, r.num("idAllenamento")).id);
                return "1";
            case "listaSchedeGiocoAllenamento": {
                Training x = training(u, r.num("idAllenamento"));
                List<Object> l = new ArrayList<>();
                for (int c : x.cards) l.add(cardJson(cards.get(c), r.lang));
                return l;
            }
            case "listaSchedeGiocoAllenamentoConPrecedenti": {
                int id = r.optInt("idAllenamento", 0); // absent or 0: a training not saved yet
                List<Integer> in = id == 0 ? List.of() : training(u, id).cards;
                List<Object> restanti = new ArrayList<>(), presenti = new ArrayList<>();
                for (Card c : cards.values()) if (!in.contains(c.id)) restanti.add(cardJson(c, r.lang));
                for (int c : in) presenti.add(cardJson(cards.get(c), r.lang));
                return Json.obj("restanti", restanti, "presenti", presenti);
            }
            case "listaAtletiAllenamento": {
                Team t = team(u, r.num("idSQSquadra"));
                Training x = training(u, r.num("idAllenamento"));
                if (x.team != t.id) throw new Fail();
                List<Object> l = new ArrayList<>();
                for (Athlete a : athletes.values()) if (a.team == t.id) l.add(athleteJson(a, r.lang, x.presenti.contains(a.id) ? 1 : 0));
                return l;
            }
            case "salvaPresenze": {
                Team t = team(u, r.num("idSQSquadra"));
                Training x = training(u, r.num("idAllenamento"));
                if (x.team != t.id) throw new Fail();
                Set<Integer> pres = new TreeSet<>();
                for (int a : r.indexed("presenze")) { if (athlete(u, a).team != t.id) throw new Fail(); pres.add(a); }
                x.presenti = pres;
                return "1";
            }
            case "listaSchedeGioco": {
                List<Object> l = new ArrayList<>();
                for (Card c : cards.values()) l.add(cardJson(c, r.lang));
                return l;
            }
            case "apriScheda": {
                Card c = card(r.num("idSGSchedaGioco"));
                if (c == null) throw new Fail();
                c.aperture++;
                return "1";
            }
            case "nuovaSchedaGioco": {
                Card c = null;
                if (r.p.containsKey("idSGSchedaGioco")) {
                    c = card(r.num("idSGSchedaGioco"));
                    if (c == null || !Objects.equals(c.author, u.id)) throw new Fail();
                }
                int compl = lookup(complessita, r.num("idSGComplessita")).id();
                int tec = r.flag("Tecnica"), tat = r.flag("Tattica"), pre = r.flag("Preatletica"), comp = r.flag("Complementare");
                List<Integer> cats = new ArrayList<>();
                for (int k : r.indexed("categorie")) if (!cats.contains(lookup(categorie, k).id())) cats.add(k);
                String nome = r.str("Nome");
                if (nome.isBlank()) throw new Fail();
                if (c == null) { c = new Card(); c.id = nextId++; c.author = u.id; cards.put(c.id, c); }
                c.complessita = compl; c.tecnica = tec; c.tattica = tat; c.preatletica = pre; c.complementare = comp;
                c.cats = cats;
                for (String k : CARD_TEXT) if (!k.equals("Video")) { String v = r.opt(k); c.text.put(k, new String[]{v, v}); }
                c.text.putIfAbsent("Video", new String[]{"", ""}); // the app never sends a video
                return String.valueOf(c.id);
            }
            case "eliminaSchedaGioco": {
                Card c = card(r.num("idSGSchedaGioco"));
                if (c == null || !Objects.equals(c.author, u.id)) throw new Fail();
                cards.remove(c.id);
                for (Training x : trainings.values()) x.cards.remove((Integer) c.id);
                return "1";
            }
            case "schedaMonitoraggio": {
                Monitoring m = r.p.containsKey("idMonitoraggio") ? monitoring(u, r.num("idMonitoraggio")) : null;
                Athlete a = athlete(u, r.num("idATAtleta"));
                Monitoring n = new Monitoring();
                n.atleta = a.id;
                n.data = r.date("DataRilevamento");
                n.disciplina = lookup(discipline, r.num("idDisciplina")).id();
                n.tipo = lookup(tipiMonitoraggio, r.num("idATSchedaMonitoraggioTipo")).id();
                switch (n.tipo) {
                    case 1 -> { n.allSett = r.num("AllenamentiSettimanali"); n.allOre = r.num("AllenamentiSettimanaliOre"); n.partite = r.num("NumeroPartiteGare"); }
                    case 2 -> { n.peso = r.dbl("Peso"); n.altezza = r.dbl("Altezza"); n.bmi = r.dbl("BMI"); n.mancino = r.flag("Mancino"); }
                    case 3 -> { n.corsa = r.dbl("Corsa"); n.salto = r.dbl("SaltoInLungo"); n.lancio = r.dbl("Lancio"); }
                    default -> { n.denominazione = r.str("Denominazione"); n.descrizione = r.opt("Descrizione"); n.unita = r.opt("Unita"); n.valutazione = r.dbl("Valutazione"); }
                }
                n.id = m == null ? nextId++ : m.id;
                monitorings.put(n.id, n);
                return String.valueOf(n.id);
            }
            case "eliminaMonitoraggio":
                monitorings.remove(monitoring(u, r.num("idMonitoraggio")).id);
                return "1";
            case "listaMonitoraggi": {
                Athlete a = athlete(u, r.num("idATAtleta"));
                if (r.p.containsKey("idSQSquadra") && r.num("idSQSquadra") != a.team) throw new Fail();
                List<Object> l = new ArrayList<>();
                for (Monitoring m : monitorings.values()) if (m.atleta == a.id) l.add(monitoringJson(m));
                return l;
            }
            case "checkSchedaFinale": {
                Team t = team(u, r.num("idSQSquadra"));
                return String.valueOf(finalForms.values().stream().filter(f -> f.get("idSQSquadra").equals(String.valueOf(t.id))).count());
            }
            case "schedaFinale": {
                Team t = team(u, r.num("idSQSquadra"));
                if (t.schedaFinale == 1) return "0";
                Map<String, String> f = new LinkedHashMap<>();
                f.put("idSQSquadra", String.valueOf(t.id));
                for (String k : new String[]{"AtletiIscritti", "AtletiReIscritti", "AtletiNuoviIscritti"}) f.put(k, String.valueOf(r.num(k)));
                for (String k : new String[]{"SoddisfazioneSperimentazione", "SoddisfazionePolisportiva", "SoddisfazioneMetodologia", "SoddisfazioneDropOut"}) f.put(k, r.str(k));
                for (String k : new String[]{"IscrittiAltraDisciplina", "AbbandonatoSport", "IscrittiStessaDisciplina"}) f.put(k, String.valueOf(r.flag(k)));
                int id = nextId++;
                finalForms.put(id, f);
                t.schedaFinale = 1;
                return String.valueOf(id);
            }
            default:
                throw new Fail();
        }
    }

    // ------------------------------------------------------------------ lookups and ownership

    static Named lookup(List<Named> list, int id) {
        for (Named n : list) if (n.id() == id) return n;
        throw new Fail();
    }

    User trainerByCode(String code) {
        if (code.isEmpty()) return null;
        for (User x : users.values()) if (x.tipo == 2 && code.equalsIgnoreCase(x.codice)) return x;
        return null;
    }

    Team team(User u, int id) {
        Team t = teams.get(id);
        if (t == null || t.owner != u.id) throw new Fail();
        return t;
    }

    Athlete athlete(User u, int id) {
        Athlete a = athletes.get(id);
        if (a == null) throw new Fail();
        team(u, a.team);
        return a;
    }

    Training training(User u, int id) {
        Training x = trainings.get(id);
        if (x == null) throw new Fail();
        team(u, x.team);
        return x;
    }

    Monitoring monitoring(User u, int id) {
        Monitoring m = monitorings.get(id);
        if (m == null) throw new Fail();
        athlete(u, m.atleta);
        return m;
    }

    Card card(int id) { return cards.get(id); }

    void deleteAthlete(Athlete a) {
        athletes.remove(a.id);
        monitorings.values().removeIf(m -> m.atleta == a.id);
        for (Training x : trainings.values()) x.presenti.remove(a.id);
    }

    // ------------------------------------------------------------------ JSON shapes

    static String fmt(LocalDate d) { return d == null ? "" : d.format(OUT_DATE); }

    static List<Object> namedList(List<Named> list, String idKey, String nameKey) {
        List<Object> l = new ArrayList<>();
        for (Named n : list) l.add(Json.obj(idKey, n.id(), nameKey + "_it", n.it(), nameKey + "_en", n.en()));
        return l;
    }

    static Map<String, Object> userJson(User x) {
        return Json.obj("idUMUtente", x.id, "idUMTipologia", x.tipo, "Nome", x.nome, "Cognome", x.cognome,
                "Username", x.username, "Token", x.token, "DataNascita", fmt(x.nascita),
                "Cellulare", x.cellulare, "Email", x.email);
    }

    Map<String, Object> teamJson(Team t) {
        Named d = lookup(discipline, t.idDisciplina), n = lookup(nazioni, t.idNazione);
        StringJoiner fasce = new StringJoiner(", ");
        for (int e : t.eta) fasce.add(String.valueOf(e + 8));
        return Json.obj("idSQSquadra", t.id, "idDisciplina", t.idDisciplina, "idNazione", t.idNazione,
                "idComune", t.idComune, "schedaFinaleCompilata", t.schedaFinale, "Nome_it", d.it(), "Nome_en", d.en(),
                "NomeSquadra", t.nomeSquadra, "NomeSocieta", t.nomeSocieta, "Note", t.note, "fasceEta", fasce.toString(),
                "NomeNazione_it", n.it(), "NomeNazione_en", n.en(),
                "NomeComune", t.idComune == 0 ? "" : lookup(comuni, t.idComune).it(),
                "minEta", t.eta.isEmpty() ? 0 : t.eta.first() + 8, "maxEta", t.eta.isEmpty() ? 0 : t.eta.last() + 8);
    }

    Map<String, Object> athleteJson(Athlete a, String lang, Integer presente) {
        Map<String, Object> o = Json.obj("idATAtleta", a.id, "idTitoloStudioMamma", a.mamma,
                "idTitoloStudioPapa", a.papa, "idSesso", a.sesso);
        if (presente != null) o.put("Presente", presente);
        o.put("DataNascita", fmt(a.nascita));
        o.put("Note", a.text.get("Note"));
        o.put("sesso", lookup(sessi, a.sesso).in(lang));
        o.put("titoloMamma", lookup(titoli, a.mamma).in(lang));
        o.put("titoloPapa", lookup(titoli, a.papa).in(lang));
        o.put("NomeCodiceAtleta", String.format("ATL-%04d", a.id));
        for (String k : ATH_TEXT) if (!k.equals("Note")) o.put(k, a.text.get(k));
        return o;
    }

    Map<String, Object> trainingJson(Training x) {
        return Json.obj("idAllenamento", x.id, "idDisciplina", teams.get(x.team).idDisciplina, "Gara", x.gara, "ObbiettivoTecnico1", x.o1,
                "ObbiettivoTecnico2", x.o2, "ObbiettivoTecnico3", x.o3, "CampoAperto", x.campo,
                "Data", fmt(x.data), "NomeSocieta", x.nomeSocieta);
    }

    Map<String, Object> cardJson(Card c, String lang) {
        Map<String, Object> o = Json.obj("idSGSchedaGioco", c.id, "idUMUtente", c.author, "Tecnica", c.tecnica,
                "Tattica", c.tattica, "Preatletica", c.preatletica, "Complementare", c.complementare);
        for (var e : c.text.entrySet()) { o.put(e.getKey() + "_it", e.getValue()[0]); o.put(e.getKey() + "_en", e.getValue()[1]); }
        o.put("Immagine", imgUrl(c.img1));
        o.put("Immagine2", imgUrl(c.img2));
        o.put("Immagine3", imgUrl(c.img3));
        o.put("NomeComplessita", lookup(complessita, c.complessita).in(lang));
        o.put("idSGComplessita", c.complessita);
        o.put("NumeroAperture", c.aperture);
        List<Named> cs = new ArrayList<>();
        for (int k : c.cats) cs.add(lookup(categorie, k));
        o.put("Categorie", namedList(cs, "idSGCategoria", "Nome"));
        return o;
    }

    Map<String, Object> monitoringJson(Monitoring m) {
        Named t = lookup(tipiMonitoraggio, m.tipo), d = lookup(discipline, m.disciplina);
        return Json.obj("idMonitoraggio", m.id, "idATAtleta", m.atleta, "idDisciplina", m.disciplina,
                "idATSchedaMonitoraggioTipo", m.tipo, "DataRilevamento", fmt(m.data),
                "NomeTipo_it", t.it(), "NomeTipo_en", t.en(), "NomeDisciplina_it", d.it(), "NomeDisciplina_en", d.en(),
                "AllenamentiSettimanali", m.allSett, "AllenamentiSettimanaliOre", m.allOre, "NumeroPartiteGare", m.partite,
                "Peso", m.peso, "Altezza", m.altezza, "BMI", m.bmi, "Mancino", m.mancino,
                "Corsa", m.corsa, "SaltoInLungo", m.salto, "Lancio", m.lancio,
                "Denominazione", m.denominazione, "Descrizione", m.descrizione, "Unita", m.unita, "Valutazione", m.valutazione);
    }

    // ------------------------------------------------------------------ seed data

    User addUser(int tipo, String nome, String cognome, String username, String password, LocalDate nascita,
                 String cell, String email, String codice, Integer formatore) {
        User x = new User();
        x.id = nextId++;
        x.tipo = tipo; x.nome = nome; x.cognome = cognome; x.username = username; x.password = password;
        x.nascita = nascita; x.cellulare = cell; x.email = email; x.codice = codice; x.formatore = formatore;
        byte[] b = new byte[16];
        RND.nextBytes(b);
        x.token = HexFormat.of().formatHex(b);
        users.put(x.id, x);
        return x;
    }

    private void seed() {
        nextId = 1; // users 1..3, then every new row from 100 on
        User f = addUser(2, "Marco", "Bianchi", "formatore", "formatore", LocalDate.of(1975, 3, 14),
                "3331234567", "marco.bianchi@example.it", "FORM2026", null);          // id 1
        addUser(1, "Giulia", "Rossi", "allenatore", "allenatore", LocalDate.of(1988, 7, 2),
                "3479876543", "giulia.rossi@example.it", null, f.id);                  // id 2
        addUser(1, "Luca", "Ferrari", "allenatore2", "allenatore2", LocalDate.of(1991, 11, 23),
                "3405551122", "luca.ferrari@example.it", null, f.id);                   // id 3
        nextId = 100;

        discipline.addAll(List.of(new Named(1, "Calcio", "Football", 0), new Named(2, "Pallavolo", "Volleyball", 0),
                new Named(3, "Pallacanestro", "Basketball", 0), new Named(4, "Atletica leggera", "Athletics", 0)));
        nazioni.addAll(List.of(new Named(1, "Italia", "Italy", 0), new Named(2, "Svizzera", "Switzerland", 0)));
        comuni.addAll(List.of(new Named(1, "Milano", "Milano", 1), new Named(2, "Como", "Como", 1),
                new Named(3, "Varese", "Varese", 1), new Named(4, "Lecco", "Lecco", 1),
                new Named(5, "Lugano", "Lugano", 2), new Named(6, "Bellinzona", "Bellinzona", 2),
                new Named(7, "Mendrisio", "Mendrisio", 2), new Named(8, "Chiasso", "Chiasso", 2)));
        titoli.addAll(List.of(new Named(1, "Licenza elementare", "Primary school", 0),
                new Named(2, "Licenza media", "Lower secondary school", 0),
                new Named(3, "Diploma di scuola superiore", "High school diploma", 0),
                new Named(4, "Laurea", "University degree", 0), new Named(5, "Dottorato", "PhD", 0)));
        sessi.addAll(List.of(new Named(1, "Maschio", "Male", 0), new Named(2, "Femmina", "Female", 0)));
        categorie.addAll(List.of(new Named(1, "Coordinazione", "Coordination", 0), new Named(2, "Equilibrio", "Balance", 0),
                new Named(3, "Velocità", "Speed", 0), new Named(4, "Forza", "Strength", 0),
                new Named(5, "Resistenza", "Endurance", 0), new Named(6, "Destrezza", "Dexterity", 0)));
        complessita.addAll(List.of(new Named(1, "Bassa", "Low", 0), new Named(2, "Media", "Medium", 0), new Named(3, "Alta", "High", 0)));
        tipiMonitoraggio.addAll(List.of(new Named(1, "Carico di allenamento", "Training load", 0),
                new Named(2, "Rilevamento antropometrico", "Anthropometric survey", 0),
                new Named(3, "Profilo atletico", "Athletic profile", 0), new Named(4, "Test libero", "Free test", 0)));
        pasti.addAll(List.of(new Named(1, "Colazione", "Breakfast", 0), new Named(2, "Spuntino di metà mattina", "Mid-morning snack", 0),
                new Named(3, "Pranzo", "Lunch", 0), new Named(4, "Merenda", "Afternoon snack", 0), new Named(5, "Cena", "Dinner", 0)));

        addEvent(1, new String[]{"Torneo polisportivo di primavera", "Spring multi-sport tournament"},
                new String[]{"Due giorni di gioco per le squadre dai 9 ai 12 anni: calcio, pallavolo e staffette al centro sportivo di Como.",
                        "Two days of play for teams aged 9 to 12: football, volleyball and relays at the Como sports centre."},
                LocalDate.of(2026, 4, 18), LocalDate.of(2026, 4, 19), "placeholder.png",
                new String[]{"Calcio, Pallavolo, Atletica leggera", "Football, Volleyball, Athletics"});
        addEvent(2, new String[]{"Corso di aggiornamento per allenatori", "Refresher course for coaches"},
                new String[]{"Una giornata sulla metodologia polisportiva, con esercitazioni in palestra a Lugano.",
                        "A day on multi-sport methods, with gym sessions in Lugano."},
                LocalDate.of(2026, 5, 9), LocalDate.of(2026, 5, 9), "",
                new String[]{"Formazione", "Coach education"});

        addCard(1, 1, new int[]{1, 0, 1, 0}, List.of(1, 6), "aB3xK9pQz7w", "placeholder.png", "placeholder.png",
                new String[]{"Il gioco dei colori", "The colour game"},
                new String[]{"I bambini corrono verso il cono del colore chiamato dall'allenatore.", "Children run to the cone of the colour the coach calls."},
                new String[]{"Metà campo", "Half pitch"}, new String[]{"Coni colorati, fischietto", "Coloured cones, whistle"},
                new String[]{"Chi sbaglia colore fa un giro del campo.", "Whoever picks the wrong colour runs one lap."},
                new String[]{"Osservare i tempi di reazione.", "Watch reaction times."}, new String[]{"", ""});
        addCard(2, 2, new int[]{0, 1, 1, 0}, List.of(3, 1), "", "placeholder.png", "",
                new String[]{"Staffetta a ostacoli", "Obstacle relay"},
                new String[]{"Due squadre si sfidano in una staffetta con ostacoli bassi e slalom.", "Two teams race a relay with low hurdles and a slalom."},
                new String[]{"Palestra", "Gym"}, new String[]{"Ostacoli bassi, paletti, testimone", "Low hurdles, poles, baton"},
                new String[]{"Il testimone passa solo dentro la zona di cambio.", "The baton is passed only inside the change zone."},
                new String[]{"Curare la partenza.", "Work on the start."}, new String[]{"Adatta per 10-12 anni", "Suitable for ages 10-12"});
        addCard(3, 2, new int[]{1, 1, 0, 1}, List.of(6, 3), "", "", "",
                new String[]{"Palla prigioniera", "Dodgeball"},
                new String[]{"Chi viene colpito dalla palla va in prigione dietro la linea avversaria.", "Whoever is hit by the ball goes to jail behind the other team's line."},
                new String[]{"Campo da pallavolo", "Volleyball court"}, new String[]{"Palla morbida", "Soft ball"},
                new String[]{"Non si colpisce sopra le spalle.", "No hits above the shoulders."},
                new String[]{"Favorire i passaggi.", "Encourage passing."}, new String[]{"", ""});
        addCard(4, 3, new int[]{0, 0, 1, 1}, List.of(2), "", "", "",
                new String[]{"Equilibristi", "Tightrope walkers"},
                new String[]{"Percorso in equilibrio su panche e linee con una palla in mano.", "A balance course on benches and lines holding a ball."},
                new String[]{"Palestra", "Gym"}, new String[]{"Panche, palle, cerchi", "Benches, balls, hoops"},
                new String[]{"Chi tocca terra riparte dall'inizio.", "Whoever touches the floor starts again."},
                new String[]{"Aumentare la difficoltà a occhi chiusi.", "Make it harder with eyes closed."}, new String[]{"", ""});
    }

    private void addEvent(int id, String[] titolo, String[] testo, LocalDate inizio, LocalDate fine, String img, String[] cat) {
        Event e = new Event();
        e.id = id; e.titolo = titolo; e.testo = testo; e.inizio = inizio; e.fine = fine; e.img = img; e.categorie = cat;
        events.put(id, e);
    }

    private void addCard(int id, int compl, int[] flags, List<Integer> cats, String video, String img1, String img2,
                         String[]... texts) {
        Card c = new Card();
        c.id = id; c.complessita = compl; c.tecnica = flags[0]; c.tattica = flags[1]; c.preatletica = flags[2];
        c.complementare = flags[3]; c.cats = new ArrayList<>(cats); c.img1 = img1; c.img2 = img2;
        String[] keys = {"Nome", "Descrizione", "Spazio", "Materiale", "Regole", "Osservazioni", "Note"};
        for (int i = 0; i < keys.length; i++) c.text.put(keys[i], texts[i]);
        c.text.put("Video", new String[]{video, video});
        cards.put(id, c);
    }

    // ------------------------------------------------------------------ tiny JSON writer

    static final class Json {
        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        static String write(Object o) { StringBuilder sb = new StringBuilder(); write(o, sb); return sb.toString(); }

        private static void write(Object o, StringBuilder sb) {
            if (o == null) sb.append("null");
            else if (o instanceof String s) str(s, sb);
            else if (o instanceof Double d) sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf(d.longValue()) : d.toString());
            else if (o instanceof Number || o instanceof Boolean) sb.append(o);
            else if (o instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (var e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    str(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof Collection<?> c) {
                sb.append('[');
                boolean first = true;
                for (Object x : c) { if (!first) sb.append(','); first = false; write(x, sb); }
                sb.append(']');
            } else str(o.toString(), sb);
        }

        private static void str(String s, StringBuilder sb) {
            sb.append('"');
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }
}
