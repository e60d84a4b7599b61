// Stand-in for the school's HTTP server (NOT the real one), for the app's tests and its start: JDK HttpServer + H2 in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ServeurEcole {
    private static final String URL =
        "jdbc:h2:mem:ecole;DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static HttpServer serveur;
    private static Connection connexion;

    private ServeurEcole() {}

    /** Starts the server on 127.0.0.1:8086 (once) and creates the database if needed. */
    public static synchronized void demarrer() {
        if (serveur != null) return;
        connexion();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8086), 0);
            s.createContext("/", ServeurEcole::traiter);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "serveur-ecole");
                t.setDaemon(true);
                return t;
            }));
            Thread lanceur = new Thread(s::start); // the dispatcher thread inherits daemon status from this thread
            lanceur.setDaemon(true);
            lanceur.start();
            lanceur.join();
            serveur = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ServeurEcole: démarrage impossible sur 127.0.0.1:8086", e);
        }
    }

    /** Stops the server, as if it were unreachable; demarrer() starts it again. */
    public static synchronized void arreter() {
        if (serveur != null) serveur.stop(0);
        serveur = null;
    }

    /** Drops everything, then runs schema.sql and seed.sql again. */
    public static synchronized void reinitialiser() {
        try (Statement st = connexion().createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String fichier : new String[] {"/stubs/schema.sql", "/stubs/seed.sql"}) {
                try (InputStream in = ServeurEcole.class.getResourceAsStream(fichier)) {
                    if (in == null) throw new IllegalStateException("Ressource introuvable: " + fichier);
                    for (String sql : new String(in.readAllBytes(), UTF_8).split(";[ \\t\\r]*(\\n|$)")) {
                        if (!sql.isBlank()) st.execute(sql);
                    }
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("ServeurEcole: réinitialisation impossible", e);
        }
    }

    /** The shared connection to the in-memory database (created and filled on first use). */
    public static synchronized Connection connexion() {
        try {
            if (connexion != null && !connexion.isClosed()) return connexion;
            boolean premiere = connexion == null;
            connexion = new org.h2.Driver().connect(URL, new Properties());
            if (premiere) reinitialiser();
            return connexion;
        } catch (SQLException e) {
            throw new IllegalStateException("ServeurEcole: base H2 inaccessible", e);
        }
    }

    private static void traiter(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            for (String morceau : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                if (morceau.isEmpty()) continue;
                int k = morceau.indexOf('=');
                p.put(URLDecoder.decode(k < 0 ? morceau : morceau.substring(0, k), UTF_8),
                      URLDecoder.decode(k < 0 ? "" : morceau.substring(k + 1), UTF_8));
            }
            JSONObject reponse;
            synchronized (ServeurEcole.class) {
                switch (ex.getRequestURI().getPath()) {
                    case "/add_data_with_req_str": reponse = ajouterEtLire(p); break;
                    case "/pointage": reponse = pointage(p); break;
                    case "/login": reponse = login(p); break;
                    default: reponse = null;
                }
            }
            if (reponse == null) ex.sendResponseHeaders(404, -1);
            else repondre(ex, 200, reponse.toString());
        } catch (Exception e) {
            repondre(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void repondre(HttpExchange ex, int statut, String texte) throws IOException {
        byte[] octets = texte.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(statut, octets.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(octets);
        }
    }

    private static JSONObject ajouterEtLire(Map<String, String> p) throws Exception {
        String table = p.get("tblName"), sqlGet = p.getOrDefault("reqStringForGet", ""), sqlAdd = "";
        JSONArray items = new JSONArray(), aSupprimer = new JSONArray(), params = new JSONArray();
        List<String> cols = new ArrayList<>(), envoyes = new ArrayList<>(), paramsGet = new ArrayList<>();
        for (int j = 0; p.containsKey("tbl_rowLabel[" + j + "]"); j++) cols.add(p.get("tbl_rowLabel[" + j + "]"));
        Set<Integer> index = new LinkedHashSet<>();
        for (String n : new String[] {"idOffLineIndex", "idOnLineIndex", "labelIndex", "idParentIndex",
                "singleEntryIndex", "dualEntryIndex"}) {
            if (p.containsKey(n)) index.add(Integer.parseInt(p.get(n).trim()));
        }
        List<String> conditions = new ArrayList<>();
        for (int j : index) conditions.add(cols.get(j) + "=?");
        try {
            int ajoutees = 0;
            for (int i = 0; p.containsKey("tbl_rowValue_add[" + i + "][0]"); i++) {
                List<String> v = new ArrayList<>();
                for (int j = 0; j < cols.size(); j++) v.add(p.getOrDefault("tbl_rowValue_add[" + i + "][" + j + "]", ""));
                envoyes.add(v.get(0));
                if (!conditions.isEmpty()) {
                    List<String> cles = new ArrayList<>();
                    for (int j : index) cles.add(v.get(j));
                    String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + String.join(" AND ", conditions);
                    if (!valeur(sql, cles).equals("0")) continue;
                }
                int debut = sansId(v.get(0)) ? 1 : 0; // no id sent: the database gives a new one
                sqlAdd = "INSERT INTO " + table + " (" + String.join(", ", cols.subList(debut, cols.size()))
                    + ") VALUES (" + String.join(", ", Collections.nCopies(cols.size() - debut, "?")) + ")";
                lignes(sqlAdd, v.subList(debut, v.size()));
                ajoutees++;
            }
            for (String id : envoyes) {
                if (sansId(id)) continue;
                if (valeur("SELECT COUNT(*) FROM " + table + " WHERE " + cols.get(0) + "=?", List.of(id)).equals("0")) {
                    aSupprimer.put(id);
                }
            }
            for (int k = 0; p.containsKey("reqArrayForGet[" + k + "]"); k++) paramsGet.add(p.get("reqArrayForGet[" + k + "]"));
            if (!sqlGet.isBlank()) for (Map<String, String> ligne : lignes(sqlGet, paramsGet)) items.put(new JSONObject(ligne));
            for (String s : paramsGet) params.put(s);
            return reponseAjout(false, ajoutees + " ligne(s) ajoutée(s)", sqlGet, sqlAdd, params, items, aSupprimer);
        } catch (SQLException e) {
            return reponseAjout(true, e.getMessage(), "", "", new JSONArray(), new JSONArray(), new JSONArray());
        }
    }

    private static JSONObject reponseAjout(boolean erreur, String msg, String sqlGet, String sqlAdd, JSONArray params,
                                           JSONArray items, JSONArray aSupprimer) throws Exception {
        return new JSONObject().put("error_get", erreur).put("error_msg_get", msg).put("reqString", sqlGet)
            .put("reqString_get", sqlGet).put("reqString_add", sqlAdd).put("reqArray_get", params)
            .put("item", items).put("item_to_delete", aSupprimer);
    }

    private static JSONObject pointage(Map<String, String> p) throws Exception {
        String idEcole = p.getOrDefault("idEcole", ""), email = p.getOrDefault("userEmail", ""),
            id = p.getOrDefault("userId", ""), lat = p.getOrDefault("latitude_posistion", ""),
            lon = p.getOrDefault("longitude_position", "");
        String nom = valeur("SELECT CONCAT(Prenom, ' ', Nom) FROM t_utilisateur WHERE CAST(id AS VARCHAR(20))=? AND E_Mail=?",
            List.of(id, email));
        if (nom == null) return new JSONObject().put("error", true).put("error_msg", "Erreur! Utilisateur inconnu");
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        lignes("INSERT INTO t_pointage (idEcole, userId, userEmail, latitude, longitude, datePointage) VALUES (?, ?, ?, ?, ?, ?)",
            List.of(idEcole, id, email, lat, lon, date));
        String ecole = valeur("SELECT label FROM t_ecole WHERE CAST(idEcole AS VARCHAR(20))=?", List.of(idEcole));
        return new JSONObject().put("error", false).put("error_msg", "Pointage enregistré: " + nom + ", "
            + (ecole == null ? idEcole : ecole) + ", le " + date + " (latitude " + lat + ", longitude " + lon + ")");
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        List<Map<String, String>> u = lignes("SELECT id, Nom, Prenom, E_Mail, idEcole FROM t_utilisateur"
            + " WHERE E_Mail=? AND motDePasse=?", List.of(p.getOrDefault("email", ""), p.getOrDefault("password", "")));
        if (u.isEmpty()) return new JSONObject().put("error", true).put("error_msg", "E-mail ou mot de passe incorrect");
        JSONArray droits = new JSONArray();
        for (Map<String, String> d : lignes("SELECT idEcole, idProfil, droit FROM t_droit WHERE idUtilisateur=?",
                List.of(u.get(0).get("id")))) droits.put(new JSONObject(d));
        return new JSONObject().put("error", false).put("user", new JSONObject(u.get(0))).put("droits", droits);
    }

    private static boolean sansId(String id) {
        return id.isEmpty() || id.equals("0") || id.equals("null");
    }

    /** First column of the first row (as text), or null when there is no row. */
    private static String valeur(String sql, List<String> params) throws SQLException {
        List<Map<String, String>> res = lignes(sql, params);
        return res.isEmpty() ? null : res.get(0).values().iterator().next();
    }

    /** Runs sql with string parameters; rows keyed by column label, every value as text (SQL NULL as ""). */
    private static List<Map<String, String>> lignes(String sql, List<String> params) throws SQLException {
        List<Map<String, String>> res = new ArrayList<>();
        try (PreparedStatement ps = connexion().prepareStatement(sql)) {
            for (int k = 0; k < params.size(); k++) ps.setString(k + 1, params.get(k));
            if (!ps.execute()) return res;
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> ligne = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        String v = rs.getString(c);
                        ligne.put(md.getColumnLabel(c), v == null ? "" : v);
                    }
                    res.add(ligne);
                }
            }
        }
        return res;
    }
}
