# Init script that r_script_init names: the R console tasks run it before each task script.
