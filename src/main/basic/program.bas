' The packaged program of AutoRun: prints the greeting that res/raw/data unpacks into the data folder.
OPEN 1, "greeting.txt", "r"
READLN 1, FIRST$
READLN 1, SECOND$
CLOSE 1
PRINT FIRST$
PRINT SECOND$
