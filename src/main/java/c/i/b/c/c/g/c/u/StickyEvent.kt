package c.i.b.c.c.g.c.u

/**
 * A sticky EventBus event; the home screen drops a pending one each time it returns.
 */
class StickyEvent
