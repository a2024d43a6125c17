/*
 * Stand-in for the native library megjb that GamecombPPApplication loads, which can't be had here.
 * It is empty: only the load must succeed.
 */
