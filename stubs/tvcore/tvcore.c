/* Stand-in for the TVBus engine's native core (closed): it only lets System.load succeed. */
int tvcore_stand_in(void) {
    return 0;
}
