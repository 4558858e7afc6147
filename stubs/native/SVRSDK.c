/*
 * Stand-in for the native platform transport library SVRSDK (not the real library). The app loads
 * it before CEIBAAPIs; the platform stand-in's glue (CEIBAAPIs.c) needs nothing from it, so it is
 * an empty library.
 */
