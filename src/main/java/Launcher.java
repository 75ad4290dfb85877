/**
 * Starts the game for startApp: initSprites first, then startGameLoop, the order their comments
 * require.
 */
public class Launcher {
    private final ChickenLethal_M2 game;

    public Launcher(ChickenLethal_M2 game) {
        this.game = game;
    }

    public void launch() {
        game.initSprites();
        game.startGameLoop();
    }
}
