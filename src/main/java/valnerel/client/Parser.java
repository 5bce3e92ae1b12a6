/*
 * Reads a line-based text protocol from an IO source, splits each line on spaces and turns each
 * recognized command into calls on a UI object. next reads one line and dispatches on its first
 * token. Five commands (BEWEGUNG, DEFEKT_AUSGLEICHEN, GEN_KAUFEN, SPIELFELD, STATUS) open blocks,
 * and helper methods keep reading lines until the matching end token. Every line read during one
 * next call goes into currentLines, which next resets and returns as an array, so message commands
 * can take their text from the raw line. Calls must run one after another, because next and
 * getNextTokenizer share currentLines and the IO position.
 */
package valnerel.client;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import valnerel.server.Konstanten;

/**
 * Parses protocol commands and forwards them to the UI.
 */
public class Parser {
    /**
     * Nothing here throws on bad protocol input: out-of-place sub-commands, unknown tokens and
     * leftover arguments are only logged, and parsing goes on.
     */
    private static Logger log = Logger.getLogger(Parser.class);
    /**
     * Source of input lines. getNextTokenizer treats a null value as already past end of input and
     * returns null without reading.
     */
    private IO io;
    /**
     * Raw non-blank lines read during the current next call, in read order, including the body
     * lines of a block. It is recreated at the start of each next call, so the returned array
     * holds only that call's lines. getNextTokenizer is its only writer.
     */
    private Vector currentLines;

    /**
     * Creates a new instance.
     *
     * @param io the Input/Output instance
     */
    public Parser(IO io) {
        // Nothing is read here; the first line is read on the first next call.
        this.io = io;
    }

    /**
     * Parses the next command.
     *
     * @param ui the UI object
     * @return a string array of processed lines, or <code>null</code> on end of input or read error
     */
    public String[] next(UI ui) {
        // Delegates with asserted set to false, so a SPIELFELD block sets board values in the UI
        // instead of asserting them.
        return next(ui, false);
    }

    /**
     * Parses the next command.
     *
     * @param ui the UI object
     * @param asserted wether to assert or set certain UI values
     * @return a string array of processed lines, or <code>null</code> on end of input or read error
     */
    public String[] next(UI ui, boolean asserted) {
        StringTokenizer tokenizer;
        String token;

        try {
            // Reset before the first read so that this method and any block parser, which both
            // append through getNextTokenizer, build one list for this command.
            currentLines = new Vector();
            tokenizer = getNextTokenizer();
            // Null means end of input, a read error or no IO. Only this case returns null; a
            // malformed line still returns the lines read so far.
            if (tokenizer == null)
                return null;

            // getNextTokenizer skips blank lines, so at least one token is present here.
            token = tokenizer.nextToken();

            // Setting tokenizer to null makes the emptyTokenizer call at the end return early, so
            // comment lines and out-of-place sub-commands don't also produce a leftover-token
            // warning.
            if (token.startsWith("#")) {
                tokenizer = null;
                log.debug("Ignoring comment line: " + token);
            } else if (token.equals("ABGEBEN")) {
                tokenizer = null;
                log.error(token + " should be handled in DEFEKT_AUSGLEICHEN or GEN_KAUFEN.");
            } else if (token.equals("AGGRESSION")) {
                // Arguments are read strictly in order. A missing one throws
                // NoSuchElementException, caught below. A non-numeric one throws
                // NumberFormatException, which this method does not catch, so it reaches the
                // caller.
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                final int opponent = Integer.parseInt(tokenizer.nextToken());
                final int opponentAmoeba = Integer.parseInt(tokenizer.nextToken());
                ui.aggression(player, amoeba, opponent, opponentAmoeba);
            } else if (token.equals("AMOEBE")) {
                // Lines such as AMOEBE, NAME or SPIELERIN only carry meaning inside
                // parseSPIELSTATUS, where SPIELERIN sets the current player. On their own they are
                // logged and dropped.
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("AMOEBE_ANGEGRIFFEN")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                final int opponent = Integer.parseInt(tokenizer.nextToken());
                final int opponentAmoeba = Integer.parseInt(tokenizer.nextToken());
                ui.attackAmoeba(player, amoeba, opponent, opponentAmoeba);
            } else if (token.equals("AMOEBE_ENTFERNT")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int number = Integer.parseInt(tokenizer.nextToken());
                ui.removeAmoeba(player, number);
            } else if (token.equals("AMOEBE_SCHADEN")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int number = Integer.parseInt(tokenizer.nextToken());
                ui.incAmoebaDamage(player, number);
            } else if (token.equals("AMOEBE_SETZEN")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int number = Integer.parseInt(tokenizer.nextToken());
                final int x = Integer.parseInt(tokenizer.nextToken());
                final int y = Integer.parseInt(tokenizer.nextToken());
                ui.placeAmoeba(player, number, x, y);
            } else if (token.equals("AMOEBE_SETZEN_ENDE")) {
                // The single argument is parsed and thrown away. A missing or non-numeric value is
                // still detected, but no UI call is made.
                Integer.parseInt(tokenizer.nextToken());
            } else if (token.equals("ANZAHL_AMOEBEN")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("ANZAHL_NAEHRSTOFFE")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("ANZAHL_SPIELERINNEN")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("BEWEGUNG")) {
                // The block parser reads further lines itself until BEWEGUNG_ENDE. Afterwards, the
                // local tokenizer here still refers to the header line, so emptyTokenizer below
                // checks only that line's leftovers.
                parseBEWEGUNG(ui, tokenizer);
            } else if (token.equals("BEWEGUNG_ENDE")) {
                tokenizer = null;
                log.warn(token + " should be handled in BEWEGUNG.");
            } else if (token.equals("BEREIT")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                ui.readyPlayer(player);
            } else if (token.equals("BIOPUNKTE")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int difference = Integer.parseInt(tokenizer.nextToken());
                ui.changeBioPoints(player, difference);
            } else if (token.equals("DEFEKT_AUSGLEICHEN")) {
                parseDEFEKT_AUSGLEICHEN(ui, tokenizer);
            } else if (token.equals("DEFEKT_AUSGLEICHEN_ENDE")) {
                tokenizer = null;
                log.warn(token + " should be handled in DEFEKT_AUSGLEICHEN.");
            } else if (token.equals("FELDCHEN")) {
                // Unlike most misplaced sub-commands, the tokenizer is kept here, so the cell's
                // arguments are also reported by emptyTokenizer as unhandled tokens.
                log.warn(token + " should be handled in SPIELFELD.");
            } else if (token.equals("FLUCHT")) {
                tokenizer = null;
                log.warn(token + " should be handled in BEWEGUNG.");
            } else if (token.equals("KLAMMERN")) {
                tokenizer = null;
                log.warn(token + " should be handled in BEWEGUNG.");
            } else if (token.equals("FRESSEN")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int number = Integer.parseInt(tokenizer.nextToken());
                StringTokenizer tmpTokenizer;
                Vector amounts;
                // The argument is one colon-separated list. For example, 3:0:1 gives {3, 0, 1}.
                // StringTokenizer skips delimiters that follow one another, so 3::1 gives {3, 1}.
                // The do-while asks for at least one value.
                tmpTokenizer = new StringTokenizer(tokenizer.nextToken());
                amounts = new Vector();
                do {
                    amounts.add(new Integer(tmpTokenizer.nextToken(":")));
                } while (tmpTokenizer.hasMoreTokens());
                ui.eatFood(player, number, convertVectorToIntArray(amounts));
            } else if (token.equals("GEN")) {
                tokenizer = null;
                log.warn(token + " should be handled in GEN_KAUFEN or SPIELSTATUS.");
            } else if (token.equals("GEN_KAUFEN")) {
                parseGEN_KAUFEN(ui, tokenizer);
            } else if (token.equals("GEN_KAUFEN_ENDE")) {
                tokenizer = null;
                log.warn(token + " should be handled in GEN_KAUFEN.");
            } else if (token.equals("NACHRICHT") || token.equals("PRIVAT_NACHRICHT")) {
                // The text after the sender may contain spaces, so it is cut from the raw line
                // instead of being taken from tokens. The tokenizer is nulled so those words are
                // not reported as leftovers.
                String from = tokenizer.nextToken();
                int fromInt = Integer.parseInt(from);
                tokenizer = null;

                // No block parser ran for this command, so the last element of currentLines is the
                // line just read.
                String message = (String)currentLines.get(currentLines.size() - 1);
                // Cuts off keyword, one space and sender, which assumes exactly one space between
                // them. For example, NACHRICHT 2 hello world gives offset 9+1+1 = 11 and the
                // message " hello world", which keeps the space before the text.
                message = message.substring(token.length() + " ".length() + from.length());

                ui.displayMessage(fromInt, message);
            } else if (token.equals("NAEHRSTOFF")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amount = Integer.parseInt(tokenizer.nextToken());
                final int x = Integer.parseInt(tokenizer.nextToken());
                final int y = Integer.parseInt(tokenizer.nextToken());
                ui.placeFood(player, amount, x, y);
            } else if (token.equals("NAME")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("PARASITISMUS")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                final int opponent = Integer.parseInt(tokenizer.nextToken());
                ui.parasitism(player, amoeba, opponent);
            } else if (token.equals("PONG")) {
                ui.displayPong();
            } else if (token.equals("POSITION")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int position = Integer.parseInt(tokenizer.nextToken());
                ui.setPoints(player, position);
            } else if (token.equals("PUNKTE")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amount = Integer.parseInt(tokenizer.nextToken());
                ui.setPoints(player, amount);
            } else if (token.equals("RUNDE")) {
                final int round = Integer.parseInt(tokenizer.nextToken());
                ui.setRound(round);
            } else if (token.equals("SPIEL_ANGEMELDET")) {
                ui.setGameName(tokenizer.nextToken());
            } else if (token.equals("SPIEL_BEENDET")) {
                ui.setRunning(false);
            } else if (token.equals("SPIEL_BEGINNT")) {
                ui.setRunning(true);
            } else if (token.equals("SPIELERIN_ABGEMELDET")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                ui.removePlayer(player);
            } else if (token.equals("SPIELERIN_ANGEMELDET")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                String name = tokenizer.nextToken();
                ui.addPlayer(player, name);
            } else if (token.equals(Konstanten.MELDUNG_SPIELERIN_AKZEPTIERT)) {
                final int color = Integer.parseInt(tokenizer.nextToken());
                tokenizer.nextToken();
                ui.setOwnColor(color);
            } else if (token.equals("SPIELERIN")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("SPIELFELD")) {
                // asserted is passed through, so a re-sent board is checked against the UI state
                // instead of overwriting it.
                parseSPIELFELD(ui, tokenizer, asserted);
            } else if (token.equals("SPIELFELD2")) {
                // The tokenizer is not nulled, so this line's arguments also show up in the
                // leftover-token warning.
                log.warn(token + " unhandled.");
            } else if (token.equals("SPIELFELD_ENDE")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELFELD or SPIELFELD2.");
            } else if (token.equals("STATUS")) {
                parseSPIELSTATUS(ui, tokenizer);
            } else if (token.equals("STATUS_ENDE")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("TENTAKEL")) {
                tokenizer = null;
                log.warn(token + " should be handled in BEWEGUNG.");
            } else if (token.equals("TIMEOUT")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("UMWELTKARTE")) {
                final int drift = Integer.parseInt(tokenizer.nextToken());
                final int ozon = Integer.parseInt(tokenizer.nextToken());
                ui.setDrift(drift);
                ui.setOzon(ozon);
            } else if (token.equals("VERSION")) {
                final String version = tokenizer.nextToken();
                ui.setVersion(version);
            } else if (token.equals("VERTEIDIGUNG_ERFOLGLOS")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                ui.defense(player, amoeba, false);
            } else if (token.equals("VERTEIDIGUNG_ERFOLGREICH")) {
                final int player = Integer.parseInt(tokenizer.nextToken());
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                ui.defense(player, amoeba, true);
            } else if (token.equals("WUERFEL")) {
                final int color = Integer.parseInt(tokenizer.nextToken());
                final int dice1 = Integer.parseInt(tokenizer.nextToken());
                final int dice2 = Integer.parseInt(tokenizer.nextToken());
                ui.setDice(color, dice1, dice2);
                // The dice values are stored in the UI before handleDice is called.
                ui.handleDice();
            } else if (token.equals("ZUSCHAUERIN_ANGEMELDET")) {
                String name = tokenizer.nextToken();
                ui.addSpectator(name);
            } else if (token.equals("ZUSCHAUERIN")) {
                tokenizer = null;
                log.warn(token + " should be handled in SPIELSTATUS.");
            } else if (token.equals("ZUSCHAUERIN_ABGEMELDET")) {
                String name = tokenizer.nextToken();
                ui.removeSpectator(name);
            } else if (token.equals("ZUG_POSITION")) {
                String positionsStr = tokenizer.nextToken();
                // One flag per character. For example, "0110" gives {false, true, true, false}.
                // Any other character becomes false and logs the whole string, once for each bad
                // character.
                boolean[] positions = new boolean[positionsStr.length()];
                for (int i = 0; i < positions.length; i++) {
                    if (positionsStr.charAt(i) == '0')
                        positions[i] = false;
                    else if (positionsStr.charAt(i) == '1')
                        positions[i] = true;
                    else {
                        positions[i] = false;
                        log.error("Invalid position string: " + positionsStr);
                    }
                }
                ui.handleChoosePosition(positions);
            } else if (token.equals("ZUG_AMOEBE_SETZEN")) {
                ui.handlePlaceAmoeba();
            } else if (token.equals("ZUG_BEWEGEN")) {
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                ui.handleMoveAmoeba(amoeba);
            } else if (token.equals("ZUG_FRESSEN")) {
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                ui.handleEatWithAmoeba(amoeba);
            } else if (token.equals("ZUG_GENDEFEKTE")) {
                ui.handleGenDefects();
            } else if (token.equals("ZUG_GEN_KAUFEN")) {
                ui.handleBuyGenes();
            } else if (token.equals("ZUG_ABWEHR")) {
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                final int againstColor = Integer.parseInt(tokenizer.nextToken());
                final int againstAmoeba = Integer.parseInt(tokenizer.nextToken());
                ui.handleDefense(amoeba, againstColor, againstAmoeba);
            } else if (token.equals("ZUG_AGGRESSION")) {
                ui.handleAggression();
            } else if (token.equals("ZUG_BEREIT")) {
                ui.handleZugBereit();
            } else if (token.equals("ZUG_KLAMMERN")) {
                final int amoeba = Integer.parseInt(tokenizer.nextToken());
                final int withColor = Integer.parseInt(tokenizer.nextToken());
                final int withAmoeba = Integer.parseInt(tokenizer.nextToken());
                final int direction = Integer.parseInt(tokenizer.nextToken());
                int[] icolors;
                StringTokenizer tmpTokenizer;
                Vector amounts;
                // Same colon-separated list format as in FRESSEN. For example, 1:2 gives {1, 2}.
                tmpTokenizer = new StringTokenizer(tokenizer.nextToken());
                amounts = new Vector();
                do {
                    amounts.add(new Integer(tmpTokenizer.nextToken(":")));
                } while (tmpTokenizer.hasMoreTokens());
                icolors = convertVectorToIntArray(amounts);
                ui.handleLeech(amoeba, withColor, withAmoeba, direction, icolors);
            } else if (token.equals("FEHLER")) {
                String errorStr = tokenizer.nextToken();
                int error = Integer.parseInt(errorStr);
                tokenizer = null;

                String message = (String)currentLines.get(currentLines.size() - 1);
                message = message.substring(token.length() + " ".length() + errorStr.length());

                ui.handleError(error, message);
            } else {
                log.error("Unknown token: " + token);
            }

            // Runs for every command that did not null its tokenizer. For block commands it sees
            // only the header line, because the block parser checks each body line itself.
            emptyTokenizer(tokenizer);
        } catch (NoSuchElementException e) {
            // Missing arguments end up here. The error is logged, and the lines read so far are
            // still returned below.
            log.error("Unexpected end of line: " + e);
        }

        // Also reached after a caught error, so a caller gets a non-null array whenever a line was
        // read.
        return convertVectorToStringArray(currentLines);
    }

    /**
     * Consumes a movement block. The header gives color, amoeba and direction. A FLUCHT line sets
     * the flee flag. A KLAMMERN line moves the named amoeba at once in the same direction, not
     * fleeing and with no food. A TENTAKEL line gives a food list, and a later one replaces an
     * earlier one. The main move reaches the UI only at BEWEGUNG_ENDE, with the collected flag and
     * food.
     */
    private void parseBEWEGUNG(UI ui, StringTokenizer tokenizer) {
        String token;
        int color, amoeba, direction;
        color = Integer.parseInt(tokenizer.nextToken());
        amoeba = Integer.parseInt(tokenizer.nextToken());
        direction = Integer.parseInt(tokenizer.nextToken());
        boolean fleeing = false;
        // Stays null unless a TENTAKEL line arrives, so a move without one passes null food to the
        // UI.
        int[] food = null;
        boolean done = false;

        while (!done) {
            tokenizer = getNextTokenizer();
            if (tokenizer == null) {
                log.error("Unexpected end of tokens.");
                // At end of input inside the block, the main moveAmoeba call is never made, though
                // KLAMMERN moves already sent stay applied.
                return; // An EOF is an error in this case.
            }

            token = tokenizer.nextToken();
            if (token.equals("BEWEGUNG_ENDE")) {
                int col2, amoeba2;
                col2 = Integer.parseInt(tokenizer.nextToken());
                amoeba2 = Integer.parseInt(tokenizer.nextToken());
                // A mismatched end line only warns; the header's color and amoeba are used for the
                // move.
                if (color != col2)
                    log.warn(token + " got " + col2 + ", expected " + color);
                if (amoeba != amoeba2)
                    log.warn(token + " got " + amoeba2 + ", expected " + amoeba);
                ui.moveAmoeba(color, amoeba, direction, fleeing, food);
                done = true;
            } else if (token.equals("FLUCHT")) {
                fleeing = true;
            } else if (token.equals("KLAMMERN")) {
                int color2, amoeba2;
                color2 = Integer.parseInt(tokenizer.nextToken());
                amoeba2 = Integer.parseInt(tokenizer.nextToken());
                ui.moveAmoeba(color2, amoeba2, direction, false, null);
            } else if (token.equals("TENTAKEL")) {
                StringTokenizer tmpTokenizer;
                Vector amounts;
                tmpTokenizer = new StringTokenizer(tokenizer.nextToken());
                amounts = new Vector();
                do {
                    amounts.add(new Integer(tmpTokenizer.nextToken(":")));
                } while (tmpTokenizer.hasMoreTokens());
                food = convertVectorToIntArray(amounts);
            } else {
                // The unknown line has already been read and stays in currentLines. Any lines of
                // this block that follow are then read by later next calls as top-level commands.
                log.error("Unknown token, bailing out: " + token);
                done = true; // Hm.. should we just abort this way?
            }

            // Checks each body line for unread arguments.
            emptyTokenizer(tokenizer);
        }
    }

    /**
     * Consumes a block of ABGEBEN lines. Each one removes one gene number for the header's color,
     * in line order, until DEFEKT_AUSGLEICHEN_ENDE.
     */
    private void parseDEFEKT_AUSGLEICHEN(UI ui, StringTokenizer tokenizer) {
        int color;
        boolean done = false;
        String token;
        color = Integer.parseInt(tokenizer.nextToken());

        while (!done) {
            tokenizer = getNextTokenizer();
            if (tokenizer == null) {
                log.error("Unexpected end of tokens.");
                return; // An EOF is an error in this case.
            }

            token = tokenizer.nextToken();
            if (token.equals("DEFEKT_AUSGLEICHEN_ENDE")) {
                int col2;
                col2 = Integer.parseInt(tokenizer.nextToken());
                if (color != col2)
                    log.warn(token + " got " + col2 + ", expected " + color);
                done = true;
            } else if (token.equals("ABGEBEN")) {
                final int number = Integer.parseInt(tokenizer.nextToken());
                // Extra tokens after the gene number are drained silently here, so emptyTokenizer
                // does not warn about them. In parseGEN_KAUFEN the same extras would be warned
                // about.
                while (tokenizer.hasMoreTokens())
                    tokenizer.nextToken();
                ui.removeGene(color, number);
            } else {
                log.error("Unknown token, bailing out: " + token);
                done = true; // Hm.. should we just abort this way?
            }

            emptyTokenizer(tokenizer);
        }
    }

    /**
     * Consumes a block of GEN and ABGEBEN lines for the header's color. GEN places a gene number
     * and ABGEBEN removes one, each applied at once in line order, until GEN_KAUFEN_ENDE.
     */
    private void parseGEN_KAUFEN(UI ui, StringTokenizer tokenizer) {
        int color;
        boolean done = false;
        String token;
        color = Integer.parseInt(tokenizer.nextToken());

        while (!done) {
            tokenizer = getNextTokenizer();
            if (tokenizer == null) {
                log.error("Unexpected end of tokens.");
                return; // An EOF is an error in this case.
            }

            token = tokenizer.nextToken();
            if (token.equals("GEN_KAUFEN_ENDE")) {
                int col2;
                col2 = Integer.parseInt(tokenizer.nextToken());
                if (color != col2)
                    log.warn(token + " got " + col2 + ", expected " + color);
                done = true;
            } else if (token.equals("GEN")) {
                final int number = Integer.parseInt(tokenizer.nextToken());
                ui.placeGene(color, number);
            } else if (token.equals("ABGEBEN")) {
                final int number = Integer.parseInt(tokenizer.nextToken());
                ui.removeGene(color, number);
            } else {
                log.error("Unknown token, bailing out: " + token);
                done = true; // Hm.. should we just abort this way?
            }

            emptyTokenizer(tokenizer);
        }
    }

    /**
     * Consumes a board block. The header gives the dimensions. Each FELDCHEN line describes one
     * cell: it is either marked invalid, or marked valid and given per-color amoeba and food
     * counts. In asserted mode each value is checked through the UI's assert methods instead of
     * being set.
     */
    private void parseSPIELFELD(UI ui, StringTokenizer tokenizer, boolean asserted) {
        int maxX;
        int maxY;
        int x, y;
        boolean done = false;
        String token;
        maxX = Integer.parseInt(tokenizer.nextToken());
        maxY = Integer.parseInt(tokenizer.nextToken());

        // Dimensions are applied before any cell, so the UI knows the board size when the first
        // FELDCHEN line arrives.
        if (asserted)
            ui.assertBoardDimensions(maxX, maxY);
        else
            ui.setBoardDimensions(maxX, maxY);

        while (!done) {
            tokenizer = getNextTokenizer();
            if (tokenizer == null) {
                log.error("Unexpected end of tokens.");
                return; // An EOF is an error in this case.
            }

            token = tokenizer.nextToken();
            if (token.equals("SPIELFELD_ENDE")) {
                done = true;
            } else if (token.equals("FELDCHEN")) {
                x = Integer.parseInt(tokenizer.nextToken());
                // Out-of-range coordinates are only warned about; the cell is still passed to the
                // UI.
                if (x > maxX)
                    log.warn(token + " got " + x + ", expected x <= " + maxX);
                y = Integer.parseInt(tokenizer.nextToken());
                if (y > maxY)
                    log.warn(token + " got " + y + ", expected x <= " + maxY);
                // The third token is either UNGUELTIG or the first color's amoeba:food pair.
                String subtoken = tokenizer.nextToken();
                if (!subtoken.equals("UNGUELTIG")) {

                    if (asserted)
                        ui.assertValid(x, y, true);
                    else
                        ui.setValid(x, y, true);

                    // Pairs are matched to colors by position, starting at 0, and the loop
                    // consumes every token left on the line. For example, FELDCHEN 3 4 1:- -:2
                    // gives color 0 one amoeba and no food, and color 1 no amoebas and food 2.
                    int color = 0;
                    do {
                        // Handle one amoeba:food pair per color.
                        String[] items = subtoken.split(":");
                        if (items == null || items.length < 2)
                            log.warn(subtoken + " has unexpected format.");

                        // A dash stands for zero.
                        int amoeba = items[0].equals("-") ? 0 : Integer.parseInt(items[0]);
                        int food = items[1].equals("-") ? 0 : Integer.parseInt(items[1]);
                        if (!asserted) {
                            // In set mode, placeAmoeba is called once for each amoeba counted, and
                            // placeFood is called even when food is 0. Asserting passes the counts
                            // directly.
                            for (int i = 0; i < amoeba; i++)
                                ui.placeAmoeba(color, x, y);
                            ui.placeFood(color, food, x, y);
                        } else {
                            ui.assertAmoeba(x, y, color, amoeba);
                            ui.assertFood(x, y, color, food);
                        }
                        color++;
                    } while (tokenizer.hasMoreTokens() && (subtoken = tokenizer.nextToken()) != null);
                } else { // UNGUELTIG
                    if (asserted)
                        ui.assertValid(x, y, false);
                    else
                        ui.setValid(x, y, false);
                }
            } else {
                log.error("Unknown token, bailing out: " + token);
                done = true; // Hm.. should we just abort this way?
            }

            emptyTokenizer(tokenizer);
        }
    }

    /**
     * Consumes a status block. The header's game name is set at once and compared with the name on
     * STATUS_ENDE. Global settings go straight to the UI, while per-player lines apply to the
     * player named by the most recent SPIELERIN line.
     */
    private void parseSPIELSTATUS(UI ui, StringTokenizer tokenizer) {
        String gameName;
        String name2;
        int count;
        int max;
        int timeout;
        int amount;
        int number;
        int damage;
        // Stays -1 until the first SPIELERIN line, so per-player lines before it are logged and
        // ignored. Later SPIELERIN lines switch the target player.
        int player = -1;
        int length;
        int drift, ozon;
        boolean done = false;
        String token;
        String subtoken;
        gameName = tokenizer.nextToken();
        ui.setGameName(gameName);
        while (!done) {
            tokenizer = getNextTokenizer();
            if (tokenizer == null) {
                log.error("Unexpected end of tokens.");
                return; // An EOF is an error in this case.
            }

            token = tokenizer.nextToken();
            if (token.equals("STATUS_ENDE")) {
                name2 = tokenizer.nextToken();
                if (!gameName.equals(name2))
                    log.warn(token + " got " + name2 + ", expected " + gameName);
                done = true;
            } else if (token.equals("TIMEOUT")) {
                timeout = Integer.parseInt(tokenizer.nextToken());
                ui.setTimeout(timeout);
            } else if (token.equals("ANZAHL_SPIELERINNEN")) {
                count = Integer.parseInt(tokenizer.nextToken());
                max = Integer.parseInt(tokenizer.nextToken());
                ui.setPlayerCount(count);
                ui.setMaxPlayerCount(max);
            } else if (token.equals("ANZAHL_NAEHRSTOFFE")) {
                count = Integer.parseInt(tokenizer.nextToken());
                ui.setFoodCount(count);
            } else if (token.equals("ANZAHL_AMOEBEN")) {
                count = Integer.parseInt(tokenizer.nextToken());
                ui.setAmoebaCount(count);
            } else if (token.equals("LAENGE_LAUFBAHN")) {
                length = Integer.parseInt(tokenizer.nextToken());
                ui.setPathLength(length);
            } else if (token.equals("LAENGE_ZIELZONE")) {
                length = Integer.parseInt(tokenizer.nextToken());
                ui.setGoalLength(length);
            } else if (token.equals("UMWELTKARTE")) {
                drift = Integer.parseInt(tokenizer.nextToken());
                ozon = Integer.parseInt(tokenizer.nextToken());
                ui.setDrift(drift);
                ui.setOzon(ozon);
            } else if (token.equals("SPIELERIN")) {
                player = Integer.parseInt(tokenizer.nextToken());
            } else if (token.equals("NAME")) {
                subtoken = tokenizer.nextToken();
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setPlayerName(player, subtoken);
            } else if (token.equals("PUNKTE")) {
                amount = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setPoints(player, amount);
            } else if (token.equals("BIOPUNKTE")) {
                amount = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setBioPoints(player, amount);
            } else if (token.equals("AMOEBEN")) {
                count = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setAmoebaCount(player, count);
            } else if (token.equals("AMOEBE")) {
                number = Integer.parseInt(tokenizer.nextToken());
                damage = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setAmoebaDamage(player, number, damage);
            } else if (token.equals("GENE")) {
                count = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.setGeneCount(player, count);
            } else if (token.equals("GEN")) {
                number = Integer.parseInt(tokenizer.nextToken());
                if (player < 0)
                    log.error("Got " + token + "but player is unknown.");
                else
                    ui.placeGene(player, number);
            } else if (token.equals("ZUSCHAUERIN")) {
                // The spectator argument is consumed without a UI call, so it does not trigger a
                // leftover warning.
                tokenizer.nextToken();
            } else {
                log.error("Unknown token, bailing out: " + token);
                done = true; // Hm.. should we just abort this way?
            }

            emptyTokenizer(tokenizer);
        }
    }

    /**
     * Returns a tokenizer over the next non-blank line and records that line in currentLines.
     * Returns null when io is null, at end of input or on an IOException; in these cases nothing
     * is recorded.
     */
    private StringTokenizer getNextTokenizer() {
        StringTokenizer tokenizer = null;
        String line = null;

        if (io == null) {
            log.warn("Reading from input after EOF.");
            return null;
        }

        do {
            // Read lines until a non-empty one is found.
            try {
                line = io.readln();
            } catch (IOException e) {
                log.error("Error while reading input: " + e);
                return null;
            }
            if (line == null) {
                return null; // EOF
            }

            // Only the space character separates tokens. An empty line or a line of only spaces
            // counts as blank and is skipped, while tabs stay part of a token.
            tokenizer = new StringTokenizer(line, " ");
            if (!tokenizer.hasMoreTokens())
                log.warn("Skipped empty line.");
        } while (!tokenizer.hasMoreTokens());

        // Only lines that have tokens are recorded, so each entry of the returned array starts
        // with a command token.
        currentLines.add(line);

        return tokenizer;
    }

    /**
     * Joins any unread tokens with single spaces and logs them in one warning. It does nothing for
     * a null tokenizer or when every token was consumed.
     */
    private void emptyTokenizer(StringTokenizer tokenizer) {
        if (tokenizer == null)
            return;

        String str;

        if (tokenizer.hasMoreTokens()) {
            str = tokenizer.nextToken();
        } else
            return;

        while (tokenizer.hasMoreTokens())
            str = str + " " + tokenizer.nextToken();
        log.warn("Line has unhandled tokens: " + str);
    }

    /**
     * Each element is cast to String. getNextTokenizer adds only String lines, so the cast holds
     * for currentLines.
     */
    private String[] convertVectorToStringArray(Vector v) {
        String[] tmp = new String[v.size()];

        for (int i = 0; i < v.size(); i++)
            tmp[i] = (String)v.get(i);

        return tmp;
    }

    /**
     * Unboxes the Integer values gathered from colon-separated lists, keeping their order.
     */
    private int[] convertVectorToIntArray(Vector v) {
        int[] tmp = new int[v.size()];

        for (int i = 0; i < v.size(); i++)
            tmp[i] = ((Integer)v.get(i)).intValue();

        return tmp;
    }
}
