proto en 7
