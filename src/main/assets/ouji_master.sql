-- ouji_master.db: master data read by the game's SQL (SQLite, CanvasGame, CanvasMenu, MenuStillViewer).
-- Build: rm -f ouji_master.db && sqlite3 ouji_master.db < ouji_master.sql
-- Content ids (CommonDef.SCENARIO_START_ID): prologue p0001 -> p0002 (folder prologue/),
-- main story m0101..m0601 (folders 1/..6/), sequel z0101..z0301 (folders 1001/..1003/).
-- Stills: CommonDef.STILL_LIST*; every still of a character is unlocked by its chapter 1.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- gstory_type_id: 0 prologue/main story, 2 sequel
CREATE TABLE mast_scenario (
  scenario_id TEXT PRIMARY KEY,
  gstory_type_id INTEGER NOT NULL,
  name TEXT NOT NULL,
  clear_flag INTEGER NOT NULL DEFAULT 0,
  save_flag INTEGER NOT NULL DEFAULT 0
);
INSERT INTO mast_scenario VALUES ('p0001', 0, 'Prologue - Part 1', 0, 1);
INSERT INTO mast_scenario VALUES ('p0002', 0, 'Prologue - Part 2', 1, 0);
INSERT INTO mast_scenario VALUES ('m0101', 0, 'Story 1 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('m0201', 0, 'Story 2 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('m0301', 0, 'Story 3 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('m0401', 0, 'Story 4 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('m0501', 0, 'Story 5 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('m0601', 0, 'Story 6 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('z0101', 2, 'Sequel 1 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('z0201', 2, 'Sequel 2 - Chapter 1', 1, 0);
INSERT INTO mast_scenario VALUES ('z0301', 2, 'Sequel 3 - Chapter 1', 1, 0);

-- Read in rowid order; the first matching row wins: choice row, score row, unconditional row.
CREATE TABLE mast_scenario_chart (
  scenario_id TEXT NOT NULL,
  next_scenario_id TEXT NOT NULL,
  choice_check_flag INTEGER NOT NULL DEFAULT 0,
  choice_scenario_id TEXT NOT NULL DEFAULT '',
  choice_sheet_id INTEGER NOT NULL DEFAULT 0,
  choice_answer INTEGER NOT NULL DEFAULT 0,
  score_check_flag INTEGER NOT NULL DEFAULT 0,
  score_max INTEGER NOT NULL DEFAULT 0,
  score_min INTEGER NOT NULL DEFAULT 0
);
INSERT INTO mast_scenario_chart VALUES ('p0001', 'p0002', 1, 'p0001', 1, 1, 0, 0, 0);
INSERT INTO mast_scenario_chart VALUES ('p0001', 'p0002', 0, '', 0, 0, 1, 100, 10);
INSERT INTO mast_scenario_chart VALUES ('p0001', 'p0002', 0, '', 0, 0, 0, 0, 0);

-- Score of each answer (1-based) of a choice sheet (scenario_no); answers 3 and 4 of p0001 score nothing.
CREATE TABLE mast_score (
  scenario_id TEXT NOT NULL,
  sheet_id INTEGER NOT NULL,
  answer INTEGER NOT NULL,
  score INTEGER NOT NULL
);
INSERT INTO mast_score VALUES ('p0001', 1, 1, 5);
INSERT INTO mast_score VALUES ('p0001', 1, 2, 20);

-- file_name = CommonDef.STILL_LIST* entry; position 1..8 = index + 1 in that list;
-- scenario_id = the scenario whose end unlocks the still. Name placeholders are those of MenuStillViewer.
CREATE TABLE mast_chara_image (
  chara_id INTEGER NOT NULL,
  file_name TEXT NOT NULL,
  position INTEGER NOT NULL,
  title TEXT NOT NULL,
  introduction TEXT NOT NULL,
  scenario_id TEXT NOT NULL
);
INSERT INTO mast_chara_image VALUES (1, 'st_m1_01', 1, 'Story 1 - Scene 1', 'Scene 1 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_02', 2, 'Story 1 - Scene 2', 'Scene 2 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_03', 3, 'Story 1 - Scene 3', 'Scene 3 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_04', 4, 'Story 1 - Scene 4', 'Scene 4 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_05', 5, 'Story 1 - Scene 5', 'Scene 5 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_06', 6, 'Story 1 - Scene 6', 'Scene 6 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_07', 7, 'Story 1 - Scene 7', 'Scene 7 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (1, 'st_m1_08', 8, 'Story 1 - Scene 8', 'Scene 8 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0101');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_01', 1, 'Story 2 - Scene 1', 'Scene 1 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_02', 2, 'Story 2 - Scene 2', 'Scene 2 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_03', 3, 'Story 2 - Scene 3', 'Scene 3 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_04', 4, 'Story 2 - Scene 4', 'Scene 4 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_05', 5, 'Story 2 - Scene 5', 'Scene 5 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_06', 6, 'Story 2 - Scene 6', 'Scene 6 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_07', 7, 'Story 2 - Scene 7', 'Scene 7 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (2, 'st_m2_08', 8, 'Story 2 - Scene 8', 'Scene 8 of story 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0201');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_01', 1, 'Story 3 - Scene 1', 'Scene 1 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_02', 2, 'Story 3 - Scene 2', 'Scene 2 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_03', 3, 'Story 3 - Scene 3', 'Scene 3 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_04', 4, 'Story 3 - Scene 4', 'Scene 4 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_05', 5, 'Story 3 - Scene 5', 'Scene 5 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_06', 6, 'Story 3 - Scene 6', 'Scene 6 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_07', 7, 'Story 3 - Scene 7', 'Scene 7 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (3, 'st_m3_08', 8, 'Story 3 - Scene 8', 'Scene 8 of story 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0301');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_01', 1, 'Story 4 - Scene 1', 'Scene 1 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_02', 2, 'Story 4 - Scene 2', 'Scene 2 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_03', 3, 'Story 4 - Scene 3', 'Scene 3 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_04', 4, 'Story 4 - Scene 4', 'Scene 4 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_05', 5, 'Story 4 - Scene 5', 'Scene 5 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_06', 6, 'Story 4 - Scene 6', 'Scene 6 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_07', 7, 'Story 4 - Scene 7', 'Scene 7 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (4, 'st_m4_08', 8, 'Story 4 - Scene 8', 'Scene 8 of story 4, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0401');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_01', 1, 'Story 5 - Scene 1', 'Scene 1 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_02', 2, 'Story 5 - Scene 2', 'Scene 2 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_03', 3, 'Story 5 - Scene 3', 'Scene 3 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_04', 4, 'Story 5 - Scene 4', 'Scene 4 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_05', 5, 'Story 5 - Scene 5', 'Scene 5 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_06', 6, 'Story 5 - Scene 6', 'Scene 6 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_07', 7, 'Story 5 - Scene 7', 'Scene 7 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (5, 'st_m5_08', 8, 'Story 5 - Scene 8', 'Scene 8 of story 5, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0501');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_01', 1, 'Story 6 - Scene 1', 'Scene 1 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_02', 2, 'Story 6 - Scene 2', 'Scene 2 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_03', 3, 'Story 6 - Scene 3', 'Scene 3 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_04', 4, 'Story 6 - Scene 4', 'Scene 4 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_05', 5, 'Story 6 - Scene 5', 'Scene 5 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_06', 6, 'Story 6 - Scene 6', 'Scene 6 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_07', 7, 'Story 6 - Scene 7', 'Scene 7 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (6, 'st_m6_08', 8, 'Story 6 - Scene 8', 'Scene 8 of story 6, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'm0601');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_01', 1, 'Sequel 1 - Scene 1', 'Scene 1 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_02', 2, 'Sequel 1 - Scene 2', 'Scene 2 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_03', 3, 'Sequel 1 - Scene 3', 'Scene 3 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_04', 4, 'Sequel 1 - Scene 4', 'Scene 4 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_05', 5, 'Sequel 1 - Scene 5', 'Scene 5 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_06', 6, 'Sequel 1 - Scene 6', 'Scene 6 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_07', 7, 'Sequel 1 - Scene 7', 'Scene 7 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (1, 'st_z1_08', 8, 'Sequel 1 - Scene 8', 'Scene 8 of sequel 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0101');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_01', 1, 'Sequel 2 - Scene 1', 'Scene 1 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_02', 2, 'Sequel 2 - Scene 2', 'Scene 2 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_03', 3, 'Sequel 2 - Scene 3', 'Scene 3 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_04', 4, 'Sequel 2 - Scene 4', 'Scene 4 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_05', 5, 'Sequel 2 - Scene 5', 'Scene 5 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_06', 6, 'Sequel 2 - Scene 6', 'Scene 6 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_07', 7, 'Sequel 2 - Scene 7', 'Scene 7 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (2, 'st_z2_08', 8, 'Sequel 2 - Scene 8', 'Scene 8 of sequel 2, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0201');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_01', 1, 'Sequel 3 - Scene 1', 'Scene 1 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_02', 2, 'Sequel 3 - Scene 2', 'Scene 2 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_03', 3, 'Sequel 3 - Scene 3', 'Scene 3 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_04', 4, 'Sequel 3 - Scene 4', 'Scene 4 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_05', 5, 'Sequel 3 - Scene 5', 'Scene 5 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_06', 6, 'Sequel 3 - Scene 6', 'Scene 6 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_07', 7, 'Sequel 3 - Scene 7', 'Scene 7 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
INSERT INTO mast_chara_image VALUES (3, 'st_z3_08', 8, 'Sequel 3 - Scene 8', 'Scene 8 of sequel 3, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'z0301');
-- The prologue's last chapter unlocks story 1's scene 2 (its files come with the prologue's list.txt);
-- its caption is the row above for the same file_name.
INSERT INTO mast_chara_image VALUES (1, 'st_m1_02', 2, 'Story 1 - Scene 2', 'Scene 2 of story 1, remembered by <!-- TMPL_VAR NAME="FIRST_NAME" --> <!-- TMPL_VAR NAME="LAST_NAME" -->.', 'p0002');
