package unnamed;

/** The game: party, bag, tasks, music flag and player, UI skin painter, purchase counters, save. */
public class GameState {
    // @@core (ScreenManager/start-up/music/skin painter)

    // @@items (party, bag, tasks, prize table, item db)

    // @@map

    // @@battle

    // @@menu

    // @@payment (purchase counters and effects)

    // @@save
}
