-- Invented data of the stand-in school server (no real people). Ids are explicit: tests rely on them.
INSERT INTO t_ecole (idEcole, label, quartier) VALUES (1, 'École Exemple', 'Centre');
INSERT INTO t_profil_univ (idProfilUniv, labelProfil, idEcoleMere) VALUES (1, 'Licence Informatique', '1');
INSERT INTO t_niveau_univ (idLibelle, labelNiveau, idProfil) VALUES (1, 'Licence 1', '1');
INSERT INTO t_matiere_univ (id, labelMatiere, idNiveau) VALUES (1, 'Algorithmique', '1');
INSERT INTO t_professeur_univ (idProf, emailProf, idMatiere, idProfListe, anneeUniv, groupePedag, idQuartier, cout,
  autoriser, dateSavProf, prenom, nom, sexe, emailOperateur, telephone)
  VALUES (1, 'prof@ecole.example', '1', '1', '2026', 'Groupe 1', '1', '0',
  '1', '2026-09-01 08:00:00', 'Paul', 'Professeur', 'M', 'admin@ecole.example', '600000001');
INSERT INTO t_inscrit_etudiant (idEtudiant, matricule, idNiveau, nom, prenom, sexe, telephone, dateNaissance,
  groupePedag, anneeUniv, autoriser, emailOperateur, dateSavEtudiant, emailEtudiant) VALUES
  (1, 'E001', '1', 'Exemple', 'Awa', 'F', '600000011', '2008-01-15', 'Groupe 1', '2026', '1', 'admin@ecole.example', '2026-09-01 08:00:00', ''),
  (2, 'E002', '1', 'Essai', 'Binta', 'F', '600000012', '2008-03-20', 'Groupe 1', '2026', '1', 'admin@ecole.example', '2026-09-01 08:00:00', ''),
  (3, 'E003', '1', 'Test', 'Chérif', 'M', '600000013', '2007-11-05', 'Groupe 1', '2026', '1', 'admin@ecole.example', '2026-09-01 08:00:00', '');
INSERT INTO t_utilisateur (id, Nom, Prenom, E_Mail, motDePasse, idEcole) VALUES
  (1, 'Professeur', 'Paul', 'prof@ecole.example', 'prof123', '1'),
  (2, 'Administratrice', 'Ada', 'admin@ecole.example', 'admin123', '1'),
  (3, 'Exemple', 'Awa', 'awa@ecole.example', 'awa123', '1');
INSERT INTO t_droit (idUtilisateur, idEcole, idProfil, droit) VALUES
  ('1', '1', '0', 'apprenantVoir'),
  ('2', '1', '', 'apprenantVoir'),
  ('2', '1', '', 'apprenantAjouter'),
  ('2', '1', '', 'estAdministrateur');
