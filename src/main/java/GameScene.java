/*
 * Drives the in-game screen by dispatching each frame's update, paint and input callbacks on
 * GameState.mode. The modes are the plain world view (0), a list layer (1), a shared panel layer
 * (2), the chat view (3) and a current menu screen (4). Update always advances the battle objects,
 * camera, screen manager and effects first, and runs the mode-specific step only while the canvas
 * is not suspended. A mode whose layer is missing is pushed back to 0 through resetMode. In mode
 * 4, onEvent and onTick route to the handler that owns the current screen's menu module, chosen by
 * AppUtils.moduleOf.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene implements Scene {
    /**
     * Shared by all GameScene instances. The first constructor call creates it and it is kept
     * afterwards, so later scenes reuse the same panel.
     */
    public static GameMenuScreen panelScene = null;
    /**
     * Layer that is updated and painted in mode 1. When it is null, update drops the mode back to
     * 0 and onEvent ignores input.
     */
    public static MenuBuilder listScene = null;

    /**
     * Creates the panel only when none exists yet, so constructing a second scene does not discard
     * panel state.
     */
    public GameScene() {
        if (panelScene == null) {
            panelScene = new GameMenuScreen();
        }
    }

    /**
     * Runs once per frame. The four world refresh calls come first and run even while the canvas
     * is suspended, so objects, camera and effects stay current; only the mode-specific updates
     * below are paused.
     */
    public final void update() {
        BattleManager.getInstance().refreshObjects();
        WorldMap.getInstance().updateCamera();
        ScreenManager.getInstance();
        ScreenManager.refresh();
        EffectManager.getInstance().update();
        // While suspended nothing below runs, including resetMode, so an invalid mode is only
        // corrected once the canvas resumes.
        if (!GameState.canvas.suspended) {
            switch (GameState.mode) {
                case 0:
                    // Mode 0 updates at most one HUD button per frame. Flag 131072 drives button 0
                    // and wins over flag 262144, which drives button 1.
                    if (GameState.hasFlag(131072)) {
                        TextItem[] items = ScreenManager.getInstance().hud.getButtons();
                        items[0].update();
                    } else if (GameState.hasFlag(262144)) {
                        TextItem[] items = ScreenManager.getInstance().hud.getButtons();
                        items[1].update();
                    }
                    break;
                case 1:
                    // Modes 1 to 4 each need their layer. When it is absent the mode falls back to
                    // 0 instead of updating nothing on every frame.
                    if (listScene != null) {
                        listScene.update();
                    } else {
                        resetMode();
                    }
                    break;
                case 2:
                    if (panelScene != null) {
                        panelScene.update();
                    } else {
                        resetMode();
                    }
                    break;
                case 3:
                    // The chat view is updated first, then any current screen on top of it, then
                    // the scene state through GameState.updateScene. Only a missing chat view
                    // triggers a reset; a missing current screen is simply skipped.
                    if (ChatChannel.activeView != null) {
                        ChatChannel.activeView.update();
                        if (GameState.currentScreen != null) {
                            GameState.currentScreen.update();
                        }

                        GameState.updateScene();
                    } else {
                        resetMode();
                    }
                    break;
                case 4:
                    if (GameState.currentScreen != null) {
                        GameState.currentScreen.update();
                    } else {
                        resetMode();
                    }
                    break;
                // Any mode outside 0 to 4 is reset to 0.
                default:
                    resetMode();
            }

        }
    }

    /**
     * Forces mode 0 unless a transition is in progress, so a transition keeps its mode. Update
     * retries the reset on a later frame if the layer is still missing once isTransitioning
     * returns false.
     */
    private static void resetMode() {
        if (!GameState.isTransitioning()) {
            GameState.setMode((byte) 0);
        }

    }

    /**
     * Paints back to front: first the mode's layers, then speech bubbles, hotkey flash and system
     * messages, which are drawn in every mode and so always sit on top. Mode 3 skips the world
     * background, so the chat view covers the frame; when the chat view is null, mode 3 draws
     * nothing mode-specific.
     */
    public final void paint(Graphics g) {
        switch (GameState.mode) {
            case 0:
                renderBackground(g);
                break;
            case 1:
                renderBackground(g);
                if (listScene != null) {
                    listScene.paint(g);
                }
                break;
            case 2:
                renderBackground(g);
                if (panelScene != null) {
                    panelScene.paint(g);
                }
                break;
            case 3:
                if (ChatChannel.activeView != null) {
                    ChatChannel.activeView.paint(g);
                    if (GameState.currentScreen != null) {
                        GameState.currentScreen.paint(g);
                    }
                }
                break;
            case 4:
                renderBackground(g);
                // Mode 4 draws the world, then the canvas's screen, then the map screen over both.
                GameState.canvas.paintScreen(g);
                WorldMap.getInstance().paintMapScreen(g);
        }

        MessagePanel.getInstance().paintBubbles(g, true);
        ScreenManager.getInstance();
        HotkeyPanel.drawFlash(g);
        MessagePanel.getInstance().paintSystem(g);
    }

    /**
     * Layers the world in order: map, effects, the map banner, then the screen manager's UI, each
     * drawn over the previous one.
     */
    private static void renderBackground(Graphics g) {
        WorldMap.getInstance().paint(g);
        EffectManager.getInstance().paint(g);
        WorldMap.getInstance().drawBanner(g);
        ScreenManager.getInstance().paint(g);
    }

    /**
     * Only modes 1 and 4 react to widget events. Modes 0, 2, 3 and any other value ignore them.
     */
    public final void onEvent(Widget w, byte key) {
        switch (GameState.mode) {
            case 0:
                return;
            case 1:
                // Mode 1 forwards to DebugCommandHandler, but only while the list layer exists.
                if (listScene != null) {
                    DebugCommandHandler.getInstance();
                    DebugCommandHandler.handlePress(w, key);
                }
                break;
            case 2:
                return;
            case 3:
                return;
            case 4:
                if (GameState.currentScreen != null) {
                    // Routes by the menu module of the current screen, and modules with no case
                    // here get no event handling. Several modules share one owner: 6 and 52 go to
                    // the pet handler, and 7, 15, 18 and 21 go to the inventory.
                    switch (AppUtils.moduleOf(GameState.currentScreen.getMenuId())) {
                        case 3:
                            WorldMap.getInstance().onEvent(w, key);
                            break;
                        case 4:
                            AutoHangSettings.getInstance().onItemClick(w, key);
                            break;
                        case 5:
                            GameInputHandler.getInstance().dispatchAction(w, key);
                            break;
                        case 6:
                        case 52:
                            PetMenuHandler.getInstance().onCommand(w, key);
                            break;
                        case 7:
                        case 15:
                        case 18:
                        case 21:
                            InventoryController.getInstance().onMenuSelect(w, key);
                            break;
                        case 8:
                            // Module 8 is split by exact menu id. 524290 goes to the pet handler
                            // and 524291 to the inventory; other ids in module 8 are ignored.
                            switch (GameState.currentScreen.getMenuId()) {
                                case 524290 -> PetMenuHandler.getInstance().onCommand(w, key);
                                case 524291 -> InventoryController.getInstance().onMenuSelect(w, key);
                            }
                            break;
                        case 9:
                            FriendListMenu.getInstance().onMenuItemClick(w, key);
                            break;
                        case 11:
                            ScreenManager.getInstance().overlay.handlePress(w, key);
                            break;
                        case 14:
                            EquipCommandHandler.getInstance().dispatchAction(w, key);
                            break;
                        case 20:
                        case 35:
                            QueueScreen.getInstance().onItemSelected(w, key);
                            break;
                        case 24:
                            // In module 24, menus 1572870 and 1572873 are handled by the HUD, and
                            // every other menu in the module goes to ConfigScene.
                            if (GameState.currentScreen.getMenuId() != 1572870 && GameState.currentScreen.getMenuId() != 1572873) {
                                ConfigScene.getInstance().handlePress(w, key);
                            } else {
                                ScreenManager.getInstance().hud.handlePress(w, key);
                            }
                            break;
                        case 25:
                            ClanActionHandler.getInstance().handleItemAction(w, key);
                            break;
                        case 26:
                            MailManager.getInstance().handleCommand(w, key);
                            break;
                        case 29:
                            Flags.getInstance().handlePress(w, key);
                            break;
                        case 33:
                            // Module 33 sends menu 2162864 to the inventory and every other menu
                            // to ConfigScene.
                            if (GameState.currentScreen.getMenuId() == 2162864) {
                                InventoryController.getInstance().onMenuSelect(w, key);
                            } else {
                                ConfigScene.getInstance().handlePress(w, key);
                            }
                            break;
                        case 37:
                        case 40:
                            RechargeController.getInstance();
                            RechargeController.sendSelection(w, key);
                            break;
                        case 38:
                            OptionsScene.getInstance();
                            OptionsScene.handlePress(w, key);
                            break;
                        case 53:
                            ItemActionHandler.getInstance();
                            ItemActionHandler.handleCommand(w, key);
                            break;
                        case 54:
                            ItemDetailHandler.getInstance();
                            ItemDetailHandler.handleCommand(w, key);
                            break;
                        case 55:
                            CreditsScene.getInstance();
                            CreditsScene.handlePress(w, key);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tick counterpart of onEvent. In mode 4 it reaches the owner chosen by the same module and
     * menu-id rules, calling each owner's no-argument method; every other mode does nothing.
     */
    public final void onTick() {
        switch (GameState.mode) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            default:
                break;
            case 4:
                if (GameState.currentScreen != null) {
                    // Modules 13, 34 and 50 have tick handlers but no event case, and module 1
                    // only obtains the Config instance. The modules listed just before default,
                    // and any unknown module, do nothing.
                    switch (AppUtils.moduleOf(GameState.currentScreen.getMenuId())) {
                        case 1:
                            Config.getInstance();
                            break;
                        case 3:
                            WorldMap.getInstance().handleMapScreenKeys();
                            break;
                        case 4:
                            AutoHangSettings.getInstance().onAction();
                            break;
                        case 5:
                            GameInputHandler.getInstance().handleAction();
                            break;
                        case 6:
                        case 52:
                            PetMenuHandler.getInstance().onAction();
                            break;
                        case 7:
                        case 15:
                        case 18:
                        case 21:
                            InventoryController.getInstance().onCommand();
                            break;
                        case 8:
                            switch (GameState.currentScreen.getMenuId()) {
                                case 524290 -> PetMenuHandler.getInstance().onAction();
                                case 524291 -> InventoryController.getInstance().onCommand();
                            }
                            break;
                        case 9:
                            FriendListMenu.getInstance().refresh();
                            break;
                        case 11:
                            ScreenManager.getInstance().overlay.handleAction();
                            break;
                        case 13:
                            DebugCommandHandler.getInstance().processMessage();
                            break;
                        case 14:
                            EquipCommandHandler.getInstance().refreshMenu();
                            break;
                        case 20:
                        case 35:
                            QueueScreen.getInstance().handleMenuCommand();
                            break;
                        case 24:
                            // Uses the same split as onEvent's module 24, so press and release for
                            // one menu reach the same owner.
                            if (GameState.currentScreen.getMenuId() != 1572870 && GameState.currentScreen.getMenuId() != 1572873) {
                                ConfigScene.getInstance().handleRelease();
                            } else {
                                ScreenManager.getInstance().hud.handleRelease();
                            }
                            break;
                        case 25:
                            ClanActionHandler.getInstance().processSelection();
                            break;
                        case 26:
                            MailManager.getInstance().handleEvent();
                            break;
                        case 29:
                            Flags.getInstance().handleRelease();
                            break;
                        case 33:
                            if (GameState.currentScreen.getMenuId() == 2162864) {
                                InventoryController.getInstance().onCommand();
                            } else {
                                ConfigScene.getInstance().handleRelease();
                            }
                            break;
                        case 34:
                        case 50:
                            GameStateHolder.getInstance().handleScreenKeys();
                            break;
                        case 37:
                        case 40:
                            RechargeController.getInstance().handleCommand();
                            break;
                        case 38:
                            OptionsScene.getInstance();
                            OptionsScene.handleRelease();
                            break;
                        case 39:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 51:
                        default:
                            break;
                        case 53:
                            ItemActionHandler.getInstance();
                            ItemActionHandler.processPending();
                            break;
                        case 54:
                            ItemDetailHandler.getInstance();
                            ItemDetailHandler.handleUpdate();
                            break;
                        case 55:
                            CreditsScene.getInstance();
                            CreditsScene.handleRelease();
                    }
                }
        }

    }
}
