/*
 * Holds constants only: the server endpoints, all built on one root, and, for each offline table,
 * the ordered column names. SQLiteHandler turns these column names into its schema, and queries
 * and saves address the columns by position.
 */
package com.telratro.gssainteviviane.auther;

/**
 * The school's server links and the columns of the offline database's tables. Column [0] is the
 * local id, column [1] the server's id of the row.
 */
public class AppConfig {
    // The school's server; here it points at this machine.
    public static final String ROOT_LINK = "http://127.0.0.1:8086";
    /**
     * Changing ROOT_LINK moves every endpoint at once.
     */
    public static final String URL_LOGIN = ROOT_LINK + "/login";
    public static final String URL_POINTAGE = ROOT_LINK + "/pointage";
    public static final String URL_ADD_DATA_WITH_REQ_STR = ROOT_LINK + "/add_data_with_req_str";

    /**
     * Read by NiveauActivity's joined select; editing this or any other array changes the schema
     * only for a new database or after DATABASE_VERSION is raised.
     */
    public static final String[] ETUDIANT_TABLE_ROW_2 = {"id", "idEtudiant", "matricule", "idNiveau", "nom", "prenom",
            "sexe", "telephone", "dateNaissance", "groupePedag", "anneeUniv", "autoriser", "emailOperateur",
            "dateSavEtudiant", "emailEtudiant"};
    /**
     * Shared by the professors' and assistants' tables, which lets EnseignantActivity swap the
     * table name in one query.
     */
    public static final String[] ENSEIGNANT_TABLE_ROW = {"id", "idProf", "emailProf", "idMatiere", "idProfListe",
            "anneeUniv", "groupePedag", "idQuartier", "cout", "autoriser", "dateSavProf", "prenom", "nom", "sexe",
            "emailOperateur", "telephone"};
    public static final String[] CONTROLE_PRESENCE_TABLE_ROW = {"id", "cloudSynchronize", "idEtudiant", "tblEtudiant",
            "dateDebut", "heureArrivee", "dateFin", "heureDepart", "idTrancheHoraire", "typeControle", "dateControle",
            "saveBy", "saveDate"};
    /**
     * One SQL type per entry of CONTROLE_PRESENCE_TABLE_ROW, in the same order; both hold 13
     * entries.
     */
    public static final String[] CONTROLE_PRESENCE_TABLE_ROW_TYPE = {"INTEGER", "INTEGER", "INTEGER", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT", "INTEGER", "TEXT"};
    public static final String[] NIVEAU_TABLE_ROW_2 = {"id", "idLibelle", "labelNiveau", "idProfil"};
    /**
     * idEcoleMere is the column PresenceActivity filters on to list a school's presences.
     */
    public static final String[] PROFIL_TABLE_ROW = {"id", "idProfilUniv", "labelProfil", "idEcoleMere"};
    public static final String[] MATIERE_TABLE_ROW = {"id", "idMatiere", "labelMatiere", "idNiveau"};
    public static final String[] ECOLE_TABLE_ROW = {"id", "idEcole", "label", "quartier", "commune",
            "typeEnseignement", "adresse", "telephone", "email", "siteWeb", "boitePostale", "ville", "region",
            "pays", "directeur", "statut", "dateCreation", "devise", "logo", "autoriser", "emailOperateur",
            "dateSavEcole", "latitude", "longitude"};
    public static final String[] TELRATRO_MEMBER_TABLE_ROW = {"id", "idMembre", "nom", "prenom", "email"};
    public static final String[] TABLE_ROW_TRANCHE_HEURE = {"id", "idTrancheHoraire", "heureDebut", "labelTranche",
            "heureFin"};
}
