-- Tables of MySqlSequenceService: one row per sequence, and a log of the blocks handed out.
CREATE TABLE IF NOT EXISTS sequence (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  current_value BIGINT NOT NULL,
  increment INT NOT NULL
);
CREATE TABLE IF NOT EXISTS sequence_log (
  instance_code VARCHAR(32) NOT NULL,
  seq_name VARCHAR(64) NOT NULL,
  seq_value BIGINT NOT NULL
);
