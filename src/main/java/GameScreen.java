/*
 * This canvas runs the whole game as a state machine keyed by the byte gstate. paint draws a
 * different screen for each state, and keyPressed reads each key differently for each state. The
 * shared static gcount serves one state as a frame counter and another as a menu cursor or page
 * index; setState zeroes it on every transition. Many screens queue their drawing into
 * SpriteRenderer, and paint ends by sorting that queue and drawing it. Gameplay is handed to a
 * GameCanvas instance, while splashes, menus, story text, dialogs, level intros and curtain fades
 * move to the next state by calling setState from inside their own draw methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most of the state is static and shared across instances; the constructor stores the newest
 * instance in instance and gives it a fresh GameCanvas.
 */
public final class GameScreen extends Canvas
{

    public GameScreen()
    {
        // Full-screen mode makes the canvas cover the whole display, which the fixed 240x320 fills
        // and centred coordinates (120, 160) elsewhere depend on.
        setFullScreenMode( true );
        instance = this;
        game = new GameCanvas();

    }

    /**
     * Every transition goes through here. gcount is zeroed so the new state starts its counter or
     * cursor at 0, and the old state is kept in gpreviousState. For example, setState(5) called
     * from state 2 leaves gpreviousState at 2, so leaving help with setState(gpreviousState)
     * returns to the main menu.
     */
    public static void setState(byte state)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        // A request for -1 becomes 2, so keyPressed in splash state -2, which calls setState(-1),
        // goes straight to the main menu.
        if(state == -1)
            state = 2;
        gcount = 0;
        gpreviousState = gstate;
        gstate = state;
    }

    /**
     * Draws image 29 at the current scroll origin, so it stays at the top-left of the visible area
     * while the view scrolls; anchor 20 is Graphics.TOP|LEFT.
     */
    private void drawLogo()
    {
        if(checkValue16 != Checksum.values[16])
            return;
        SpriteRenderer.enqueueImage(29, LevelMap.scrollX, LevelMap.scrollY, 20, (byte)0, 0);
    }

    /**
     * gcount is the cursor (0 to 3) and chooses which row of menuIconRects is used as the label.
     * The two arrow sprites use rows 8 or 9 instead of 6 or 7 depending on the last direction key
     * pressed. For example, gcount 1 draws the slice {0, 22, 40, 11} from image 30.
     */
    private void drawMainMenu(Graphics g)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        clearScreen(g, 0);
        // Here the mapping is the identity, unlike the in-game menu in drawMenuAt.
        byte frames[] = {
            0, 1, 2, 3
        };
        drawLogo();
        // The label sits at x 100, with arrows at x 82 and x 150 on either side of it; anchor 36
        // is BOTTOM|LEFT, so y 284 is their bottom edge, 36 pixels above the foot of the 320-pixel
        // screen.
        SpriteRenderer.enqueueImageShorts(30, 100, 284, menuIconRects[frames[gcount]], 36, (byte)0, 101);
        SpriteRenderer.enqueueImageShorts(30, 82, 284, menuIconRects[upSelected ? 8 : 6], 36, (byte)0, 101);
        SpriteRenderer.enqueueImageShorts(30, 150, 284, menuIconRects[downSelected ? 9 : 7], 36, (byte)0, 101);
    }

    /**
     * This is the in-game menu (state 3). paint has already translated g by minus the scroll, so
     * adding i and j back places the items at the same screen positions as the main menu.
     */
    private void drawMenuAt(Graphics g, int i, int j)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        clearScreen(g, 0);
        drawLogo();
        byte frames[] = {
            4, 1, 5, 3
        };
        // These are the main menu positions shifted by the scroll. Items 0 and 2 use label rows 4
        // and 5 instead of 0 and 2.
        SpriteRenderer.enqueueImageShorts(30, i + 100, j + 284, menuIconRects[frames[gcount]], 36, (byte)0, 101);
        SpriteRenderer.enqueueImageShorts(30, i + 82, j + 284, menuIconRects[upSelected ? 8 : 6], 36, (byte)0, 101);
        SpriteRenderer.enqueueImageShorts(30, i + 150, j + 284, menuIconRects[downSelected ? 9 : 7], 36, (byte)0, 101);
    }

    /**
     * Fills the 240x320 window whose origin is GameCanvas.camera's scroll, which is the visible
     * area when g is translated by that scroll.
     */
    public void clearScreen(Graphics g, int i)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        g.setColor(i);
        g.fillRect(GameCanvas.camera.scrollX, GameCanvas.camera.scrollY, 240, 320);
    }

    /**
     * Runs each frame in state 18. The text moves down 5 pixels per frame, reaching y 50 on frame
     * 10 and y 125 on frame 25. On the 26th call the game returns to the main menu.
     */
    private void updateLevelComplete()
    {
        if(checkValue17 != Checksum.values[17])
            return;
        if(++gcount > 25)
        {
            setState((byte)2);
        } else
        {
            // Anchor 17 is TOP|HCENTER, so the text is centred on x 120.
            SpriteRenderer.enqueueText((byte)4, "\u606D\u559C\u901A\u5173", 120, Math.min(gcount * 5, 160), 17, 0x123456, 0);
        }
    }

    /**
     * The splash state chooses the image, which is drawn centred on a white screen (anchor 3 is
     * HCENTER|VCENTER at 120, 160). Only -3, -2 and -1 are passed in, so image is always assigned.
     */
    private void drawSplash(Graphics g, int i)
    {
        if(checkValue15 != Checksum.values[15])
            return;
        Image image = null;
        switch(i)
        {
        case -3: 
            image = SpriteRenderer.getImage(31);
            break;

        case -2: 
            image = SpriteRenderer.getImage(37);
            break;

        case -1: 
            image = SpriteRenderer.getImage(9);
            break;
        }
        // Calls 1 to 19 draw the splash. The 20th sends a synthetic '0' key (48), so the splash
        // ends through the same keyPressed path as a real key press.
        if(++gcount < 20)
        {
            clearScreen(g, 0xffffff);
            g.drawImage(image, 120, 160, 3);
        } else
        {
            keyPressed(48);
        }
    }

    /**
     * Called once per frame. gstate chooses what to draw, largeFont is the default font, and
     * states that draw in world coordinates first translate by minus the LevelMap scroll. State
     * values without a case here (such as 8 and 13) only flush the queue.
     */
    protected void paint(Graphics g)
    {
        if(checkValue17 != Checksum.values[17])
            return;
        g.setFont(largeFont);
        switch(gstate)
        {
        case -3: 
            drawSplash(g, -3);
            break;

        case -2: 
            drawSplash(g, -2);
            break;

        case -1: 
            drawSplash(g, -1);
            break;

        case 2:
            // The main menu resets the scroll and forces gpreviousState to 2, which keyPressed
            // uses to give the menu choices their main-menu meaning. It also resets game.stage to
            // 0, so a new game starts from the first stage.
            LevelMap.setScroll(0, 0);
            gpreviousState = 2;
            clearScreen(g, 0);
            drawMainMenu(g);
            game.stage = 0;
            game.stageStep = 1;
            break;

        case 6:
            clearScreen(g, 0);
            drawAbout(g);
            break;

        case 5:
            g.translate(-LevelMap.scrollX, -LevelMap.scrollY);
            clearScreen(g, 0);
            drawHelp(g);
            break;

        case 4:
            g.translate(-LevelMap.scrollX, -LevelMap.scrollY);
            clearScreen(g, 0);
            drawSettings(g);
            break;

        case 3:
            // Marking the previous state as 3 makes choice 0 resume play and choice 2 go to the
            // main menu.
            gpreviousState = 3;
            g.translate(-LevelMap.scrollX, -LevelMap.scrollY);
            drawMenuAt(g, LevelMap.scrollX, LevelMap.scrollY);
            break;

        case 9:
            // The pause screen does not clear, so the pause text is drawn over whatever the last
            // gameplay frame left on screen.
            g.setColor(0xffffff);
            g.drawString("\u6682     \u505c", 120, 160, 17);
            resumePending = false;
            break;

        case 7:
            // resumePending is set by showNotify. One gameplay frame is drawn, then gstate is set
            // to 9 directly rather than through setState, so gcount and gpreviousState are left
            // unchanged.
            gpreviousState = 7;
            game.updateAndDraw();
            game.render(g, true);
            game.drawEffects(g);
            frameTicks++;
            if(resumePending)
                gstate = 9;
            break;

        case 10:
            game.render(g, true);
            drawDialog(g, LevelMap.scrollX, LevelMap.scrollY);
            frameTicks++;
            break;

        case 22:
            drawStoryText(g, true);
            break;

        case 11:
            game.render(g, false);
            frameTicks++;
            break;

        case 14:
            game.render(g, false);
            drawSceneTransition(g);
            break;

        case 15:
            drawFadeOut(g);
            break;

        case 1:
            drawLevelIntro(g);
            break;

        case 16:
            drawSceneFade(g);
            break;

        case 20:
            clearScreen(g, 0);
            drawContinuePrompt(g);
            // stageStep is reset to 1 on every frame that the continue prompt is shown.
            game.stageStep = 1;
            break;

        case 18:
            clearScreen(g, 0);
            updateLevelComplete();
            break;

        case 21:
            clearScreen(g, 0);
            drawThanks(g);
            break;

        case 19:
            game.updateAndDraw();
            game.render(g, true);
            updateTransition();
            break;
        }
        // This runs after every case, so anything the state's methods queued this frame is drawn
        // and the queue is emptied.
        flushDrawQueue(g);
    }

    /**
     * After translating, the scroll is added back to each coordinate, so the text stays fixed on
     * screen. The cursor image 21 sits at y 85 + gcount * 20, which is 85 or 105, beside the two
     * options at y 80 and y 100.
     */
    public void drawContinuePrompt(Graphics g)
    {
        if(checkValue14 != Checksum.values[14])
            return;
        g.translate(-LevelMap.scrollX, -LevelMap.scrollY);
        SpriteRenderer.drawOutlinedText(g, "\u662F\u5426\u7EE7\u7EED\u6E38\u620F", 120 + LevelMap.scrollX, 50 + LevelMap.scrollY, 17, 0xffffff);
        SpriteRenderer.drawOutlinedText(g, "\u662F", 120 + LevelMap.scrollX, 80 + LevelMap.scrollY, 17, 0xffffff);
        SpriteRenderer.drawOutlinedText(g, "\u5426", 120 + LevelMap.scrollX, 100 + LevelMap.scrollY, 17, 0xffffff);
        SpriteRenderer.enqueueImage(21, 50 + LevelMap.scrollX, 85 + gcount * 20 + LevelMap.scrollY, 20, (byte)1, 10);
    }

    /**
     * Runs each frame in state 19. A player in state 0 or 9 is turned to face right and set to
     * state 1. On the 20th call the game moves to the fade-out (state 15).
     */
    public void updateTransition()
    {
        if(checkValue14 != Checksum.values[14])
            return;
        if(game.player.state == 0 || game.player.state == 9)
        {
            game.player.facingLeft = false;
            game.player.setState((byte)1);
        }
        if(++gcount == 20)
            setState((byte)15);
    }

    /**
     * State 16 follows the loading curtains. The player is held in state 21, facing right, and
     * updated each frame. Once posX passes 30, the player is set to state 9 and the story dialog
     * for the current stage begins. The horizontal scroll is pinned at 0 while the vertical scroll
     * is kept.
     */
    private void drawSceneFade(Graphics g)
    {
        if(checkValue14 != Checksum.values[14])
            return;
        game.player.facingLeft = false;
        if(game.player.state != 21)
            game.player.setState((byte)21);
        if(game.player.posX > 30)
        {
            game.player.setState((byte)9);
            setState((byte)10);
            game.startDialog(game.stage);
        }
        // The update and render still run on the frame of the switch, so that frame shows the
        // player's new state.
        game.player.update();
        LevelMap.setScroll(0, LevelMap.scrollY);
        game.render(g, true);
    }

    /**
     * Scrolls a block of text upward by 2 pixels per frame. storyLines is chosen from the opening
     * flag only when it is null, so the flag counts only on the first call of each run.
     */
    public void drawStoryText(Graphics g, boolean opening)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        clearScreen(g, 0);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        if(storyLines == null)
            if(opening)
                storyLines = (new String[] {
                    "\u5728\u827E\u6CFD\u62C9\u65AF\u5927\u9646\u4E0A\u7684", "\u4E00\u4E2A\u5C0F\u6751\u5E84\uFF0C\u4E3B\u4EBA\u516C", "\u739B\u6CD5\u91CC\u5965\u8FC7\u7740\u81EA\u5DF1\u5FEB", "\u4E50\u7684\u7AE5\u5E74,\u5FFD\u7136\u6709\u4E00", "\u5929\u4E00\u4E2A\u795E\u79D8\u519B\u56E2\u6765\u5230", "\u4E86\u8FD9\u91CC,\u8FD9\u5C31\u662F\u9ED1\u6697", "\u7684\u71C3\u70E7\u519B\u56E2,\u4ED6\u4EEC\u9700", "\u8981\u5927\u91CF\u7684\u9C9C\u8840\u53EC\u5524\u6050", "\u6016\u7684\u6076\u9B54\u8428\u683C\u62C9\u65AF,", "\u5168\u6751\u7684\u4EBA\u65E0\u4E00\u5E78\u514D\u9664", "\u4E86\u739B\u6CD5\u91CC\u5965....", "\u4E3A\u4E86\u6240\u6709\u65E0\u8F9C\u6B7B\u53BB\u7684\u4EBA\uFF0C", "\u4E3A\u4E86\u7236\u6BCD\u7684\u4EC7\uFF0C\u4E3A\u4E86", "\u963B\u6B62\u71C3\u70E7\u519B\u56E2\u7684\u91CE\u5FC3\uFF0C", "\u4ED6\u51B3\u5B9A\u51FA\u53D1\u5BFB\u627E\u71C3\u70E7", "\u519B\u56E2\u548C\u6076\u9B54\u8428\u683C\u62C9\u65AF,", "\u5E76\u7528\u81EA\u5DF1\u6240\u6709\u7684\u529B\u91CF", "\u53BB\u6D88\u706D\u4ED6\u4EEC,\u8270\u8F9B\u7684", "\u65C5\u7A0B\u624D\u521A\u521A\u5F00\u59CB...."
                });
            else
                storyLines = (new String[] {
                    "\u71C3\u70E7\u519B\u56E2\u7EC8\u4E8E\u88AB\u6253\u8D25\u4E86", "\u739B\u6CD5\u91CC\u5965\u4E3A\u4ED6\u7684\u7236\u6BCD", "\u548C\u65E0\u8F9C\u7684\u4EBA\u62A5\u4E86\u4EC7", "\u827E\u6CFD\u62C9\u65AF\u5927\u9646\u53C8\u6062\u590D\u4E86\u548C\u5E73"
                });
        // Line i is drawn at y 310 - gcount + 20 * i. With the 19 opening lines the test stays
        // positive while gcount is below 680, which is 340 frames. After that the array is
        // cleared, and an opening run sends left-soft, which keyPressed in state 22 turns into the
        // level intro.
        if((300 - gcount + storyLines.length * 20) > 0)
        {
            for(int i = 0; i < storyLines.length; i++)
                g.drawString(storyLines[i], 120, 310 - gcount + i * 20, 17);

            gcount += 2;
        } else
        {
            storyLines = null;
            if(opening)
                keyPressed(-6);
        }
        // Black bands 30 pixels high at the top and bottom hide lines as they scroll in and out.
        g.setColor(0);
        g.fillRect(0, 0, 240, 30);
        g.fillRect(0, 290, 240, 30);
    }

    /**
     * State 1. The stage number is shown as game.stage + 1, so stage 0 reads as 1. The first two
     * frames only draw the text, so the screen is visible before the loading work starts.
     */
    private void drawLevelIntro(Graphics g)
    {
        if(checkValue17 != Checksum.values[17])
            return;
        clearScreen(g, 0x000000);
        int i = game.stage + 1;
        String s = new StringBuffer().append("\u7B2C   ").append(i).append("   \u5173").toString();
        SpriteRenderer.drawOutlinedText(g, s, 120 + LevelMap.scrollX, 75 + LevelMap.scrollY, 17, 0xffffff);
        SpriteRenderer.drawOutlinedText(g, "\u52A0\u8F7D\u4E2D", 120 + LevelMap.scrollX, 105 + LevelMap.scrollY, 17, 0xffffff);
        // On the third call, startLevel runs and images 24, 33, 5 and 14 are fetched with their
        // results discarded, and then the game moves to state 14. The gcount++ below comes after
        // setState's reset, so state 14 starts with gcount 1.
        if(gcount == 2)
        {
            game.startLevel();
            SpriteRenderer.getImage(24);
            SpriteRenderer.getImage(33);
            SpriteRenderer.getImage(5);
            SpriteRenderer.getImage(14);
            setState((byte)14);
        }
        gcount++;
    }

    /**
     * i and j are the scroll. For gcount 0 to 3 the frame grows upward to a height of 40 (0, 10,
     * 20, 30), after which the text is shown. When dialogClosing is set, gcount is restarted and
     * the frame shrinks back before play resumes in state 7.
     */
    private void drawDialog(Graphics g, int i, int j)
    {
        if(checkValue14 != Checksum.values[14])
            return;
        g.setFont(smallFont);
        if(dialogClosing)
        {
            // While closing, the height is 40, 30, 20, then 10. At gcount 4 the dialog ends.
            if(gcount < 4)
                drawFrame(g, i, (j + 320 - 20) - 5 * (4 - gcount), 239, (4 - gcount) * 10);
            else
            {
                dialogClosing = false;
                setState((byte)7);
            }
        } else
        if(gcount < 4)
        {
            drawFrame(g, i, (j + 320 - 8) - 8 * gcount, 239, gcount * 10);
            // The page and choice are reset on every opening frame, so each dialog starts at its
            // first chunk.
            textPage = 0;
            choiceIndex = 0;
        } else
        {
            drawFrame(g, i, (j + 320 - 8) - 32, 239, 40);
            // A storyIndex outside 0 to 4 leaves dialogLines and dialogShowsChoice as they were
            // from the previous dialog.
            switch(storyIndex)
            {
            case 0:
                dialogShowsChoice = false;
                dialogLines = (new String[] {
                    "\u6211,\u739B\u6CD5\u91CC\u5965\u4EE5\u4E0A\u5E1D\u7684\u540D\u4E49\u8D77\u8A93,\u4E00\u5B9A\u8981\u6D88\u706D\u71C3\u70E7\u519B\u56E2!!!"
                });
                break;

            case 1:
                dialogShowsChoice = false;
                dialogLines = (new String[] {
                    "\u7A7F\u8FC7\u8FD9\u4E2A\u5C71\u6D1E\u5C31\u80FD\u5230\u8FBE\u9B54\u738B\u795E\u6BBF\u4E86"
                });
                break;

            case 2:
                dialogShowsChoice = false;
                dialogLines = (new String[] {
                    "\u9B54\u738B,\u6211\u6765\u4E86"
                });
                break;

            case 3:
                dialogShowsChoice = false;
                dialogLines = (new String[] {
                    "\u9B54\u738B\u5FEB\u8981\u590D\u6D3B\u4E86,\u6211\u8981\u8D76\u5FEB\u53BB\u963B\u6B62\u624D\u884C"
                });
                break;

            case 4:
                dialogShowsChoice = false;
                dialogLines = (new String[] {
                    "\u8FD8\u662F\u6765\u8FDF\u4E86,\u4F46\u5C31\u7B97\u590D\u6D3B\u4E86,\u6211\u4E5F\u8981\u628A\u5B83\u6253\u56DE\u9B54\u754C"
                });
                break;
            }
            if(!dialogShowsChoice)
            {
                // The text is split into 7-character chunks, two per page starting at textPage.
                // Take a 20-character line: the last index is (20+6)/7-1 = 2, and page 0 shows
                // characters 0 to 6 and 7 to 13. Page 1 shows 7 to 13, then substring(14), and
                // breaks at the last chunk.
                int k = textPage;
                for(; k < 2 + textPage; k++)
                    if(k >=(dialogLines[0].toCharArray().length + 6) / 7 - 1)
                    {
                        SpriteRenderer.enqueueText((byte)4, dialogLines[0].substring(k * 7), i + 120, (j + 320) - 36 + 19 * (k - textPage), 17, 0xffffff, 103);
                        break;
                    } else
                    {
                        SpriteRenderer.enqueueText((byte)4, dialogLines[0].substring(k * 7, (k * 7) + 7), i + 120, (j + 320) - 36 + 19 * (k - textPage), 17, 0xffffff, 103);
                    }
            } else
            {
                SpriteRenderer.enqueueText((byte)4, dialogLines[0], i + 120, (j + 320) - 36, 17, 0xffffff, 103);
                SpriteRenderer.enqueueText((byte)4, "\u662F          \u5426", i + 120, (j + 320) - 36 + 19, 17, 0xffffff, 103);
            }
        }
        // From 101 gcount wraps to 5. This keeps it above 4, so the opening animation never
        // restarts, and stops it from growing without limit while a dialog stays open.
        gcount = gcount <= 100 ? gcount + 1 : 5;
    }

    /**
     * State 15. Two black boxes grow inward from the left and right edges, 4 pixels per frame, to
     * 96 pixels each by gcount 24. The next state then depends on the outcome: stage 5 leads to
     * the level-complete screen, zero or less health to the continue prompt, and anything else to
     * the next level intro.
     */
    private void drawFadeOut(Graphics g)
    {
        if(checkValue16 != Checksum.values[16])
            return;
        LevelMap.setScroll(0, 0);
        if(gcount < 24)
        {
            gcount++;
            SpriteRenderer.enqueueFilledBox((byte)1, 0, 0, gcount * 4, 320, true, 20, 0, 200);
            SpriteRenderer.enqueueFilledBox((byte)1, 240 - gcount * 4, 0, gcount * 4, 320, true, 20, 0, 200);
        } else
        {
            gcount++;
            if(game.stage == 5)
                setState((byte)18);
            else
            if(game.player.health <= 0)
                setState((byte)20);
            else
                setState((byte)1);
        }
    }

    /**
     * State 14 reverses the fade. It starts at gcount 1, where each box is 120 wide and together
     * they cover the screen. Each frame both boxes lose 4 pixels and part at the middle (width 32
     * at gcount 23). At gcount 24 the game moves to state 16.
     */
    private void drawSceneTransition(Graphics g)
    {
        if(checkValue14 != Checksum.values[14])
            return;
        if(gcount < 24)
        {
            SpriteRenderer.enqueueFilledBox((byte)1, GameCanvas.camera.scrollX, GameCanvas.camera.scrollY, 120 - (gcount - 1) * 4, 320, true, 20, 0, 200);
            SpriteRenderer.enqueueFilledBox((byte)1, GameCanvas.camera.scrollX + 120 + (gcount - 1) * 4, GameCanvas.camera.scrollY, 120 - (gcount - 1) * 4, 320, true, 20, 0, 201);
        } else
        {
            setState((byte)16);
        }
        gcount++;
    }

    /**
     * The title is drawn at y 4 and each line below it is 20 pixels further down, starting at y
     * 25.
     */
    private void drawAbout(Graphics g)
    {
        if(checkValue17 != Checksum.values[17])
            return;
        clearScreen(g, 0);
        g.setFont(mediumFont);
        SpriteRenderer.enqueueText((byte)4, "\u5173      \u4E8E", 120, 4, 17, 0x123456, 1);
        g.setFont(smallFont);
        for(int i = 0; i < aboutLines.length; i++)
            SpriteRenderer.enqueueText((byte)4, aboutLines[i], 120, 25 + i * 20, 17, 0x123456, 1);

    }

    /**
     * Help shows six lines per page, and the page count is rounded up: (n-1)/6+1, so 7 lines give
     * 2 pages. An out-of-range gcount is brought back into 0 to pageCount-1. The "<<" (anchor 24,
     * TOP|RIGHT, at x 119) and ">>" (anchor 20 at x 121) markers meet at the centre and are hidden
     * on the first and last page.
     */
    private void drawHelp(Graphics g)
    {
        if(checkValue14 != Checksum.values[14])
            return;
        clearScreen(g, 0x000000);
        int i = 6;
        helpPageCount = (helpLines.length - 1) / 6 + 1;
        if(gcount >= helpPageCount || gcount < 0)
            gcount = (gcount + helpPageCount) % helpPageCount;
        int j = gcount * 6;
        SpriteRenderer.enqueueText((byte)4, "\u6e38\u620f\u5e2e\u52a9", 121 + LevelMap.scrollX, 30 + LevelMap.scrollY, 17, 0xf0f0ff, 111);
        g.setFont(smallFont);
        for(int k = 0; k < i && j + k < helpLines.length; k++)
            SpriteRenderer.enqueueText((byte)4, helpLines[j + k], 120 + LevelMap.scrollX, (55 + k * 20) + LevelMap.scrollY, 17, 0xf0f0ff, 111);

        if(gcount != 0)
            SpriteRenderer.enqueueText((byte)4, "<<", 119 + LevelMap.scrollX, 174 + LevelMap.scrollY, 24, 0xf0f0ff, 111);
        if(gcount != helpPageCount - 1)
            SpriteRenderer.enqueueText((byte)4, ">>", 121 + LevelMap.scrollX, 174 + LevelMap.scrollY, 20, 0xf0f0ff, 111);
    }

    /**
     * State 21 shows the closing message for 30 frames and calls GameMIDlet.quitApp on the 31st.
     */
    private void drawThanks(Graphics g)
    {
        if(checkValue15 != Checksum.values[15])
            return;
        LevelMap.setScroll(0, 0);
        String lines[] = {
            "\u611F\u8C22\u4F7F\u7528"
        };
        g.setFont(smallFont);
        for(int i = 0; i < lines.length; i++)
            SpriteRenderer.enqueueText((byte)4, lines[i], 120, 40 + i * 20, 17, 0x123456, 1);

        if(++gcount > 30)
            GameMIDlet.quitApp();
    }

    /**
     * soundIndex indexes options, so it must be 0 or 1. Labels are drawn at x 70 and their values
     * at x 110, one row every 30 pixels from y 90.
     */
    private void drawSettings(Graphics g)
    {
        if(checkValue15 != Checksum.values[15])
            return;
        drawLogo();
        SpriteRenderer.enqueueText((byte)4, "\u6E38\u620F\u8BBE\u7F6E", 121 + LevelMap.scrollX, 30 + LevelMap.scrollY, 17, 0xf0f0ff, 1);
        String labels[] = {
            "\u58F0\u97F3"
        };
        String options[] = {
            "\u5F00", "\u5173"
        };
        for(int i = 0; i < labels.length; i++)
        {
            SpriteRenderer.enqueueText((byte)4, labels[i], 70 + LevelMap.scrollX, (90 + 30 * i) + LevelMap.scrollY, 17, 0x123456, 1);
            SpriteRenderer.enqueueText((byte)4, options[soundIndex], 110 + LevelMap.scrollX, (90 + 30 * i) + LevelMap.scrollY, 17, 0x123456, 1);
        }

    }

    /**
     * Negative codes are the game and soft keys from the constants below, and 48 to 57 are the
     * digit keys. The code also calls this internally with synthetic codes: 48 from drawSplash and
     * -6 from drawStoryText.
     */
    public void keyPressed(int i)
    {
        if(checkValue17 != Checksum.values[17])
            return;
        switch(gstate)
        {
        case -3: 
            setState((byte)-2);
            break;

        // The splash images are released once they have been shown.
        case -2: 
            SpriteRenderer.clearImage(37);
            setState((byte)-1);
            break;

        case -1: 
            SpriteRenderer.clearImage(9);
            setState((byte)2);
            break;

        // During play the game receives every key first; left-soft then pauses and right-soft
        // opens the in-game menu.
        case 7:
            game.onKey(i);
            switch(i)
            {
            case -6: 
                setState((byte)9);
                break;

            case -7: 
                setState((byte)3);
                break;
            }
            break;

        // Left and '4' move the cursor back, wrapping from 0 to 3; right and '6' move it forward,
        // wrapping from 3 to 0. Selecting uses gpreviousState: from the main menu, 0 starts the
        // story and 2 opens About; from state 3, 0 resumes play and 2 returns to the main menu. 1
        // is help and 3 is the thanks screen.
        case 3:
        case 2:
            switch(i)
            {
            case -3: 
            case 52:
                upSelected = true;
                downSelected = false;
                if(gcount > 0)
                    gcount--;
                else
                    gcount = 3;
                break;

            case -4: 
            case 54:
                upSelected = false;
                downSelected = true;
                if(gcount < 3)
                    gcount++;
                else
                    gcount = 0;
                break;

            case -5: 
            case 53:
            case -6: 
                switch(gcount)
                {
                case 0:
                    setState(gpreviousState == 2 ? (byte)22 : (byte)7);
                    break;

                case 1:
                    setState((byte)5);
                    break;

                case 2:
                    setState(gpreviousState == 2 ? (byte)6 : (byte)2);
                    break;

                case 3:
                    setState((byte)21);
                    break;
                }
                gcount = 0;
                break;
            }
            break;

        // Paging stops at the ends without wrapping, and leaving returns to whichever menu opened
        // help. helpPageCount is the value from the last drawn frame.
        case 5:
            switch(i)
            {
            case -3: 
            case 52:
                if(gcount > 0)
                    gcount--;
                break;

            case -4: 
            case 54:
                if(gcount < helpPageCount - 1)
                    gcount++;
                break;

            case -5: 
            case -6: 
            case -7: 
                gcount = 0;
                setState(gpreviousState);
                break;
            }
            break;

        case 6:
            switch(i)
            {
            case -5: 
            case -6: 
            case -7: 
                setState(gpreviousState);
                break;
            }
            break;

        // The two options toggle with wrap. Choosing 0 goes to the level intro without changing
        // game.stage, and choosing 1 goes to the main menu.
        case 20:
            switch(i)
            {
            case -1: 
            case 50:
                if(gcount > 0)
                    gcount--;
                else
                    gcount = 1;
                break;

            case -2: 
            case 56:
                if(gcount < 1)
                    gcount++;
                else
                    gcount = 0;
                break;

            case -5: 
            case 53:
            case -6: 
                switch(gcount)
                {
                case 0:
                    setState((byte)1);
                    break;

                case 1:
                    setState((byte)2);
                    break;
                }
                gcount = 0;
                break;
            }
            break;

        case 9:
            switch(i)
            {
            case -6: 
                setState((byte)7);
                break;
            }
            break;

        case 8:
            switch(i)
            {
            case -1: 
            case 50:
                // This is a three-way cursor; for example, gcount 0 moving up becomes 2.
                gcount = gcount - 1 > -1 ? gcount - 1 : 2;
                break;

            case -2: 
            case 56:
                gcount = gcount + 1 < 3 ? gcount + 1 : 0;
                break;

            case -6: 
            case -5: 
            case 53:
                switch(gcount)
                {
                case 0:
                    setState((byte)1);
                    break;

                case 1:
                    setState((byte)2);
                    break;

                case 2:
                    setState((byte)21);
                    break;
                }
                break;
            }
            break;

        // Any key skips the scrolling story and goes to the level intro.
        case 22:
            setState((byte)1);
            break;

        // Left and right only flip choiceIndex in a choice dialog.
        case 10:
            switch(i)
            {
            case -4: 
                if(dialogShowsChoice)
                    choiceIndex = choiceIndex != 0 ? (byte)0 : (byte)1;
                break;

            case -3: 
                if(dialogShowsChoice)
                    choiceIndex = choiceIndex != 0 ? (byte)0 : (byte)1;
                break;

            case -5: 
            case 53:
                // Fire is ignored while closing. On a text dialog it is also ignored until gcount
                // passes 4, after the first full-size frame. It then advances one page, or starts
                // closing once the last chunk is showing.
                if(!dialogClosing)
                    if(!dialogShowsChoice)
                    {
                        if(gcount > 4)
                            if(textPage < (dialogLines[0].toCharArray().length + 6) / 7 - 1)
                            {
                                textPage++;
                            } else
                            {
                                dialogClosing = true;
                                gcount = 0;
                            }
                    } else
                    {
                        // For storyIndex 0 to 2 a choice dialog closes whatever choiceIndex is set
                        // to.
                        switch(storyIndex)
                        {
                        case 0:
                            dialogClosing = true;
                            gcount = 0;
                            break;

                        case 1:
                            dialogClosing = true;
                            gcount = 0;
                            break;

                        case 2:
                            dialogClosing = true;
                            gcount = 0;
                            break;
                        }
                    }
                break;
            }
            break;
        }
    }

    public void keyReleased(int i)
    {
        if(checkValue15 != Checksum.values[15])
            return;
        // During play, every key release lets the game update the player.
        if(gstate == 7)
            game.updatePlayer();
    }

    /**
     * Draws three layered shapes inset by 0, 1 and 2 pixels: a white outline, a grey outline, and
     * a blue fill.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height)
    {
        if(checkValue15 != Checksum.values[15])
            return;
        SpriteRenderer.enqueueShape((byte)0, x, y, width, height, 3, 3, false, 20, 0xffffff, 100);
        SpriteRenderer.enqueueShape((byte)0, x + 1, y + 1, width - 2, height - 2, 3, 3, false, 20, 0x8a8a8a, 101);
        SpriteRenderer.enqueueShape((byte)0, x + 2, y + 2, width - 3, height - 3, 3, 3, true, 20, 0x124f70, 102);
    }

    /**
     * Draws the entries in sorted order, then sets historyCount to 0 so the next frame starts with
     * an empty queue.
     */
    private void flushDrawQueue(Graphics g)
    {
        if(checkValue17 != Checksum.values[17])
            return;
        sortDrawQueue();
        for( int i = 0; i < SpriteRenderer.historyCount; i++ )
        {
            SpriteRenderer.drawQueued(g, SpriteRenderer.queueHistory[i]);
        }
        SpriteRenderer.historyCount = 0;
    }

    // insertion sort of the queued entries by their tag
    private void sortDrawQueue()
    {
        if(checkValue14 != Checksum.values[14])
            return;
        int j = 0;
        int current;
        for(int i = 1; i < SpriteRenderer.historyCount; i++)
        {
            // The inner shift runs only when an entry is out of order. The comparison is strict,
            // so entries with equal tags keep the order they were queued in. For example, tags 5,
            // 2, 7 become 2, 5, 7 after one shift at i = 1.
            if(SpriteRenderer.queueTag[SpriteRenderer.queueHistory[i]] < SpriteRenderer.queueTag[SpriteRenderer.queueHistory[i - 1]])
            {
                current = SpriteRenderer.queueHistory[i];
                for(j = i - 1; j >= 0 && SpriteRenderer.queueTag[current] < SpriteRenderer.queueTag[SpriteRenderer.queueHistory[j]]; j--)
                    SpriteRenderer.queueHistory[j + 1] = SpriteRenderer.queueHistory[j];

                SpriteRenderer.queueHistory[j + 1] = current;
            }
        }

    }

    /**
     * When the canvas is shown again while paused, one gameplay frame is drawn before the pause
     * screen returns.
     */
    public void showNotify()
    {
        if(checkValue16 != Checksum.values[16])
            return;
        if(gstate == 9)
        {
            setState((byte)7);
            resumePending = true;
            repaint();
        }
    }

    public void hideNotify()
    {
        if(checkValue14 != Checksum.values[14])
            return;
        // Play pauses when the canvas is hidden.
        if(gstate == 7)
            setState((byte)9);
    }

    public static byte initByte;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * Font.getFont with face 0 (system) and style 0 (plain); size 8 is small, 0 is medium, and 16
     * is large.
     */
    protected static final Font smallFont = Font.getFont(0, 0, 8);
    protected static final Font mediumFont = Font.getFont(0, 0, 0);
    protected static final Font largeFont = Font.getFont(0, 0, 16);
    /**
     * These match the codes handled in keyPressed. The soft-key values -6 and -7 are
     * device-specific in MIDP.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * The code values match the cases in paint and keyPressed. By what the code does, 3 is the
     * in-game menu drawn by drawMenuAt, 11 only renders the world, and 8 has key handling but no
     * drawing case.
     */
    protected static final byte STATE_INTRO_A = -3;
    protected static final byte STATE_INTRO_B = -2;
    protected static final byte STATE_INTRO_C = -1;
    protected static final byte STATE_IDLE = 0;
    protected static final byte STATE_LEVEL_INTRO = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_WORLD_VIEW = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_HELP_LIST = 5;
    protected static final byte STATE_ABOUT = 6;
    protected static final byte STATE_PLAYING = 7;
    protected static final byte STATE_PAUSE_MENU = 8;
    protected static final byte STATE_PAUSED = 9;
    protected static final byte STATE_STORY_DIALOG = 10;
    protected static final byte STATE_ENDING_TEXT = 11;
    protected static final byte STATE_CUTSCENE_PREP = 13;
    protected static final byte STATE_LEVEL_LOADING = 14;
    protected static final byte STATE_FADE_OUT = 15;
    protected static final byte STATE_SCENE_FADE = 16;
    protected static final byte STATE_RESERVED_17 = 17;
    protected static final byte STATE_LEVEL_COMPLETE = 18;
    protected static final byte STATE_CAMERA_PAN = 19;
    protected static final byte STATE_GAME_OVER_MENU = 20;
    protected static final byte STATE_THANKS = 21;
    protected static final byte STATE_STORY_TEXT = 22;

    /**
     * Start-up begins at splash -2, not -3.
     */
    static byte gstate = -2;
    static byte gpreviousState = -3;
    /**
     * This holds the frame counter, menu cursor, help page or prompt choice, depending on gstate.
     */
    static int gcount = 0;
    static int pendingValue = 0;
    static boolean soundEnabled = true;
    public static int frameTicks = 0;
    public static boolean isPaused = false;
    public static boolean unusedFlag = false;
    GameCanvas game;
    static GameScreen instance;
    boolean upSelected;
    boolean downSelected;
    /**
     * Each row is read as x, y, width, height within image 30. Rows 0 to 5 are 40x11 labels, rows
     * 6 and 7 are 8x8 arrows, and rows 8 and 9 are 6x6 highlighted arrows.
     */
    short menuIconRects[][] = {
        {
            0, 0, 40, 11
        }, {
            0, 22, 40, 11
        }, {
            0, 11, 40, 11
        }, {
            0, 33, 40, 11
        }, {
            0, 44, 40, 11
        }, {
            0, 55, 40, 11
        }, {
            0, 66, 8, 8
        }, {
            9, 66, 8, 8
        }, {
            20, 67, 6, 6
        }, {
            27, 67, 6, 6
        }
    };
    byte glyphRects[][] = {
        {
            0, 0, 44, 13
        }, {
            44, 0, 32, 13
        }, {
            0, 13, 33, 24
        }, {
            33, 13, 41, 19
        }, {
            0, 37, 30, 19
        }, {
            77, 0, 9, 15
        }, {
            74, 17, 21, 15
        }, {
            33, 32, 30, 15
        }, {
            64, 32, 26, 14
        }, {
            71, 46, 24, 13
        }, {
            57, 46, 13, 13
        }, {
            34, 50, 7, 7
        }
    };
    byte hudRects[][] = {
        {
            0, 0, 11, 21
        }, {
            12, 0, 8, 21
        }, {
            21, 0, 2, 21
        }, {
            0, 21, 15, 15
        }, {
            15, 22, 9, 9
        }
    };
    short spawnTable[][] = {
        {
            43, 121, 11, 0
        }, {
            29, 128, 10, 1
        }, {
            6, 137, 6, 0
        }, {
            -12, 155, 9, 1
        }, {
            30, 162, 1, 1
        }, {
            63, 157, 3, 1
        }, {
            95, 152, 2, 1
        }, {
            122, 143, 0, 1
        }, {
            146, 128, 4, 1
        }, {
            156, 92, 7, 1
        }, {
            143, 78, 5, 1
        }
    };
    short levelTable[][] = {
        {
            141, 93, 10, 0
        }, {
            150, 108, 6, 1
        }, {
            134, 119, 1, 0
        }, {
            87, 115, 3, 0
        }, {
            58, 120, 2, 0
        }, {
            25, 111, 0, 0
        }, {
            10, 101, 4, 0
        }, {
            0, 67, 7, 0
        }, {
            21, 53, 5, 0
        }, {
            -100, -100, 11, 0
        }, {
            -100, -100, 11, 0
        }
    };
    short stageTable[][] = {
        {
            86, 17, 0, 0, 0
        }, {
            88, 17, 1, 0, 1
        }, {
            91, 17, 2, 0, -1
        }, {
            88, 17, 1, 1, -1
        }, {
            87, 17, 0, 1, 1
        }, {
            88, 17, 1, 1, 0
        }, {
            91, 17, 2, 0, -1
        }, {
            88, 17, 1, 0, 1
        }, {
            86, 17, 0, 0, 0
        }, {
            87, 17, 1, 1, 1
        }, {
            86, 17, 0, 1, 0
        }
    };
    short bonusTable[][] = {
        {
            84, 10, 3
        }, {
            87, 13, 4
        }
    };
    int pendingFrames;
    int startDelay;
    short levelFlags[] = {
        1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1
    };
    int lastSelection;
    String storyLines[];
    /**
     * Index of the first 7-character chunk shown on the current dialog page.
     */
    byte textPage;
    /**
     * Chooses the dialog text in drawDialog and the closing behaviour in keyPressed.
     */
    byte storyIndex;
    String dialogLines[];
    boolean dialogClosing;
    /**
     * Starts out true, so a choice-style layout is used until drawDialog picks a storyIndex case.
     */
    boolean dialogShowsChoice = true;
    byte choiceIndex;
    private static final String aboutLines[];
    static final String helpLines[];
    /**
     * Computed in drawHelp and read by keyPressed for help paging.
     */
    private int helpPageCount;
    int soundIndex;
    /**
     * Set by showNotify and cleared on the paused frame, so exactly one gameplay frame is drawn in
     * between.
     */
    boolean resumePending;

    // each method returns early unless its value matches Checksum.values
    public static int checkValue14 = 63142;
    public static int checkValue15 = 13684;
    public static int checkValue16 = 24332;
    public static int checkValue17 = 27747;

    static
    {
        initByte = 0;
        gstate = -2;
        gpreviousState = -3;
        gcount = 0;
        pendingValue = 0;
        soundEnabled = true;
        frameTicks = 0;
        isPaused = false;
        unusedFlag = false;
        aboutLines = (new String[] {
            "\u793A\u4F8B\u5DE5\u4F5C\u5BA4\u8363\u8A89\u51FA\u54C1" , "\u5BA2\u670D\u7535\u8BDD\uFF1A" , "000\uFF0D12345678", "Email:", "support@studio.example"
        });
        // There are six entries, so drawHelp computes a single page and shows neither arrow.
        helpLines = (new String[] {
            "\u65B9\u5411\u952E\u5DE6\u53F3:\u79FB\u52A8" , "\u7A7A\u4E2D\u6309\u65B9\u5411\u952E\u4E0B:\u4E0B\u843D" , "\u65B9\u5411\u952E\u4E0A:\u539F\u5730\u8DF3" , "\u8DF3\u8D77\u540E\u6309\u65B9\u5411\u952E\u4E0A:" , "\u6D6E\u5728\u7A7A\u4E2D" , "\u6570\u5B57\u952E5:\u653B\u51FB/\u5BF9\u8BDD"
        });
    }
}
