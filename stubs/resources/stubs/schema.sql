-- Schema of the stand-in school server (H2, MySQL mode). Statements end with ";" at line end.
CREATE TABLE t_ecole (
  idEcole INT AUTO_INCREMENT PRIMARY KEY,
  label VARCHAR(255),
  quartier VARCHAR(255)
);
CREATE TABLE t_profil_univ (
  idProfilUniv INT AUTO_INCREMENT PRIMARY KEY,
  labelProfil VARCHAR(255),
  idEcoleMere VARCHAR(255)
);
CREATE TABLE t_niveau_univ (
  idLibelle INT AUTO_INCREMENT PRIMARY KEY,
  labelNiveau VARCHAR(255),
  idProfil VARCHAR(255)
);
CREATE TABLE t_matiere_univ (
  id INT AUTO_INCREMENT PRIMARY KEY,
  labelMatiere VARCHAR(255),
  idNiveau VARCHAR(255)
);
CREATE TABLE t_professeur_univ (
  idProf INT AUTO_INCREMENT PRIMARY KEY,
  emailProf VARCHAR(255), idMatiere VARCHAR(255), idProfListe VARCHAR(255), anneeUniv VARCHAR(255),
  groupePedag VARCHAR(255), idQuartier VARCHAR(255), cout VARCHAR(255), autoriser VARCHAR(255),
  dateSavProf VARCHAR(255), prenom VARCHAR(255), nom VARCHAR(255), sexe VARCHAR(255),
  emailOperateur VARCHAR(255), telephone VARCHAR(255)
);
CREATE TABLE t_inscrit_etudiant (
  idEtudiant INT AUTO_INCREMENT PRIMARY KEY,
  matricule VARCHAR(255), idNiveau VARCHAR(255), nom VARCHAR(255), prenom VARCHAR(255), sexe VARCHAR(255),
  telephone VARCHAR(255), dateNaissance VARCHAR(255), groupePedag VARCHAR(255), anneeUniv VARCHAR(255),
  autoriser VARCHAR(255), emailOperateur VARCHAR(255), dateSavEtudiant VARCHAR(255), emailEtudiant VARCHAR(255)
);
CREATE TABLE t_controle_presence (
  cloudSynchronize INT AUTO_INCREMENT PRIMARY KEY,
  idEtudiant VARCHAR(255), tblEtudiant VARCHAR(255), dateDebut VARCHAR(255), heureArrivee VARCHAR(255),
  dateFin VARCHAR(255), heureDepart VARCHAR(255), idTrancheHoraire VARCHAR(255), typeControle VARCHAR(255),
  dateControle VARCHAR(255), saveBy VARCHAR(255), saveDate VARCHAR(255)
);
CREATE TABLE t_utilisateur (
  id INT AUTO_INCREMENT PRIMARY KEY,
  Nom VARCHAR(255), Prenom VARCHAR(255), E_Mail VARCHAR(255), motDePasse VARCHAR(255), idEcole VARCHAR(255)
);
CREATE TABLE t_droit (
  idUtilisateur VARCHAR(255), idEcole VARCHAR(255), idProfil VARCHAR(255), droit VARCHAR(255)
);
CREATE TABLE t_pointage (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idEcole VARCHAR(255), userId VARCHAR(255), userEmail VARCHAR(255),
  latitude VARCHAR(255), longitude VARCHAR(255), datePointage VARCHAR(255)
);
