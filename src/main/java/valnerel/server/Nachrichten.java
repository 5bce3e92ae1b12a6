/*
 * Processes the protocol commands that one player's connection sends to the game server, one
 * command per call of bearbeiteNachrichten. The dispatcher looks at the next command word from the
 * NachrichtenVorverarbeiter and either answers it directly or hands it to a matching
 * befehl...Bearbeiten method. It turns the rule exceptions those methods throw into error replies
 * built by Konstanten.fehlerMeldung with fixed codes. The turn handlers check the player's
 * zugAbgabe number and advance it with setZugAbgabe when a step succeeds, so that number decides
 * which commands the client may send next. Changes go to the shared Spiel, Spielfeld and Spielerin
 * objects; results are broadcast with spiel.sendAll or answered to this player alone through send.
 */
package valnerel.server;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Die Klasse Nachrichten tut tatsaechlich das, was nachher auch erwartet wird. Und zwar das Bearbeiten
 * der Nachrichten.
 */
public class Nachrichten {

    /** Der Logger */
    private static Logger LOG    = Logger.getLogger (Nachrichten.class);

    /** Der Nachrichtenvorverarbeiter, der die Nachrichten bereits 'zerhackt' vorlegt. */
    private NachrichtenVorverarbeiter nachVorver;

    /** Das Spiel zum Abfragen der Situation */
    private Spiel spiel;

    /** Benoetigt fuer manche Methoden */
    private Spielfeld spielfeld;

    /** Die Spielerin, deren Nachrichten bearbeitet werden */
    private Spielerin spielerin;

    /** Der Konstruktor fuer die Nachrichtenbearbeitung.
     * @param s Die Spielerin, deren Nachrichten bearbeitet werden
     */
    public Nachrichten(Spielerin s) {
        // The preprocessor is bound to this player's socket, so every command read here comes from
        // that one connection. spiel and spielfeld are fetched through the player, so the player
        // must already belong to a game that has a board when this object is built; a null from
        // getSpiel would end the constructor with a NullPointerException on the next line.
        nachVorver   = new NachrichtenVorverarbeiter(s.getSpielerinSocket());
        spielerin    = s;
        spiel        = spielerin.getSpiel();
        spielfeld    = spiel.getSpielfeld();
    }

    /** Bearbeitet alle anstehenden Befehle
     */
    public void bearbeiteNachrichten() {
        // Holds the command word being dispatched; it is compared against every known command in
        // turn and, if none matches, checked for blank text and finally answered as a syntax
        // error.
        String naechsteNachricht;
        // Nun wird die naechste Nachricht geholt
        try {
            // Only the command word is obtained here and nothing is consumed; each branch below
            // must consume the word (and any parameters) itself with akzeptiereNachricht,
            // holeString or holeInteger, naming the command it expects, so the preprocessor can
            // move on to the next message.
            naechsteNachricht = nachVorver.holeTeilnachricht();
            // A null word means no further message can be read from this player's connection; the
            // player is marked lost and nothing is answered or consumed.
            if (naechsteNachricht == null) {
                spielerin.setLost();
                return;
            }
            // Log-off is logged, the word is consumed and beendeSpiel(true) is called; the method
            // then returns without sending any reply to this player.
            if (naechsteNachricht.equals("ABMELDEN")) {
                LOG.info("Spielerin "+spielerin.getFarbe()+" meldet sich ab.");
                nachVorver.akzeptiereNachricht("ABMELDEN");
                spielerin.beendeSpiel(true);
                return;
            }
            // PING is consumed and answered with PONG to this player only, without touching any
            // game state or the turn number.
            if (naechsteNachricht.equals("PING")) {
                nachVorver.akzeptiereNachricht("PING");
                send("PONG");
                return;
            }
            // The board is sent as a frame: a header with the fixed size 5 5, then the text of
            // spielfeld.toString, then SPIELFELD_ENDE appended directly to that text, so any line
            // break before the end marker has to come from toString itself. The size 5 matches the
            // coordinate bounds checked in befehlAmoebeSetzenBearbeiten.
            if (naechsteNachricht.equals("SPIELFELD")) {
                nachVorver.akzeptiereNachricht("SPIELFELD");
                send("SPIELFELD 5 5\n"+spielfeld.toString()+"SPIELFELD_ENDE");
                return;
            }
            // The second board view uses the same frame and the same SPIELFELD_ENDE marker, only
            // the header word and the text from toStringZwei differ.
            if (naechsteNachricht.equals("SPIELFELD2")) {
                nachVorver.akzeptiereNachricht("SPIELFELD2");
                send("SPIELFELD2 5 5\n"+spielfeld.toStringZwei()+"SPIELFELD_ENDE");
                return;
            }
            // Reports the environment card currently in force; the same card supplies the drift
            // direction for BEWEGEN and the ozone thickness for DEFEKT_AUSGLEICHEN.
            if (naechsteNachricht.equals("UMWELTKARTE")) {
                nachVorver.akzeptiereNachricht("UMWELTKARTE");
                send ("UMWELTKARTE "+spiel.getGueltigeUmweltkarte().toString());
                return;
            }
            // Both status variants are answered to this player only; the text comes entirely from
            // the Spiel object and is sent without a command word added here.
            if (naechsteNachricht.equals("TELNET_STATUS")) {
                nachVorver.akzeptiereNachricht("TELNET_STATUS");
                send(spiel.telnetSpielStatus());
                return;
            }
            if (naechsteNachricht.equals("STATUS")) {
                nachVorver.akzeptiereNachricht("STATUS");
                send(spiel.spielStatus());
                return;
            }

            // An unreadable number (FalschesDatumException from holeInteger inside the handler)
            // and an out-of-range gene number both end in code 22 here, whereas GEN_BESCHREIBUNG
            // further down answers an unreadable number with code 14.
            if (naechsteNachricht.equals("GEN_ANZAHL")) {
                try {
                    befehlGenAnzahlBearbeiten();
                } catch (FalschesDatumException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                }
                return;
            }

            // From here on the branches hand the work to a handler and map every checked exception
            // that handler declares to a reply code; the handler itself sends any broadcast and
            // moves the turn number when it succeeds. BEREIT can only fail because of the turn
            // number.
            if (naechsteNachricht.equals("BEREIT")) {
                try {
                    befehlBereitBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                }
                return;
            }

            // POSITION failures map to three codes: a non-numeric value gives 14, a position out
            // of range or already taken gives 22, and a wrong turn number gives 17.
            if (naechsteNachricht.equals("POSITION")) {
                try {
                    befehlPositionBearbeiten();
                } catch (KeineZahlException e) {
                    send (Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send (Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send (Konstanten.fehlerMeldung(17, e.getMessage()));
                }
                return;
            }

            // BEWEGEN can fail in the most ways of the movement commands: wrong parameter count
            // (21), non-numbers (14), bad amoeba number or direction (22), a direction not allowed
            // by dice or card (32), wrong turn (17), wrong amoeba (1), a second move before
            // rolling (20) and too few biopoints (18).
            if (naechsteNachricht.equals("BEWEGEN")) {
                try {
                    befehlBewegenBearbeiten();
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (UngueltigeRichtungException e) {
                    send(Konstanten.fehlerMeldung(32, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    // AmoebeNichtAmZugException is answered with the bare code and without the
                    // exception text; every code 1 reply in this method is sent that way.
                    send(Konstanten.fehlerMeldung(1));
                } catch (NichtGewuerfeltException e) {
                    send(Konstanten.fehlerMeldung(20, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                }
                return;
            }

            // Rolling can be refused for the wrong turn number, missing biopoints for the
            // one-point fee, or because the player has already rolled in this step (code 24).
            if (naechsteNachricht.equals("WUERFELN")) {
                try {
                    befehlWuerfelnBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                } catch (SchonGewuerfeltException e) {
                    send(Konstanten.fehlerMeldung(24, e.getMessage()));
                }
                return;
            }

            // FRESSEN has its own codes for eating one's own color (7), for starving when starving
            // is not required (12) and for eating too much (33); the last two come out of the
            // counting rules in befehlFressenBearbeiten.
            if (naechsteNachricht.equals("FRESSEN")) {
                try {
                    befehlFressenBearbeiten();
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (EigeneFarbeDarfNichtGegessenWerdenException e) {
                    send(Konstanten.fehlerMeldung(7));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (DarfNichtHungernException e) {
                    send(Konstanten.fehlerMeldung(12, e.getMessage()));
                } catch (DarfNichtZuvielFressenException e) {
                    send(Konstanten.fehlerMeldung(33, e.getMessage()));
                }
                return;
            }

            // Flight adds two codes of its own: 10 when the flight gene is missing and 37 when no
            // further flight is allowed; the other codes match those of BEWEGEN.
            if (naechsteNachricht.equals("FLUCHT")) {
                try {
                    befehlFluchtBearbeiten();
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (UngueltigeRichtungException e) {
                    send(Konstanten.fehlerMeldung(32, e.getMessage()));
                } catch (NichtGewuerfeltException e) {
                    send(Konstanten.fehlerMeldung(20, e.getMessage()));
                } catch (SchonGeflohenException e) {
                    send(Konstanten.fehlerMeldung(37, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                }
                return;
            }

            // Attacks map an invalid target to 31, a foreign amoeba not on the same field to 2 and
            // the missing attack gene to 10; too few biopoints for the one-point fee gives 18.
            if (naechsteNachricht.equals("UEBERLEBENSKAMPF")) {
                try {
                    befehlUeberlebenskampfBearbeiten();
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (UngueltigerAngriffException e) {
                    send(Konstanten.fehlerMeldung(31, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (AmoebeNichtVorhandenException e) {
                    send(Konstanten.fehlerMeldung(2, e.getMessage()));
                }
                return;
            }

            // Placing an amoeba maps an occupied or disallowed field to 25 and an amoeba that
            // already stands on the board to 3, besides the usual parameter and turn codes.
            if (naechsteNachricht.equals("AMOEBE_SETZEN")) {
                try {
                    befehlAmoebeSetzenBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                } catch (SpielfeldchenUngueltigException e) {
                    send(Konstanten.fehlerMeldung(25, e.getMessage()));
                } catch (AmoebeSchonImSpielfeldException e) {
                    send(Konstanten.fehlerMeldung(3, e.getMessage()));
                }
                return;
            }

            // Ending the placement step can only fail because the turn number is not the free
            // placement state.
            if (naechsteNachricht.equals("AMOEBE_SETZEN_ENDE")) {
                try {
                    befehlAmoebeSetzenEndeBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                }
                return;
            }

            // The handler catches its own reads of GEN_KAUFEN and GEN_KAUFEN_ENDE, so
            // FalschesDatumException here comes from reading the GEN lines between them. Several
            // replies in this branch drop the exception text (codes 30, 11, 6, 18 and 21), so the
            // client receives only the code even where the handler built a message, such as the
            // one about the higher gene.
            if (naechsteNachricht.equals("GEN_KAUFEN")) {
                try {
                    befehlGenKaufenBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (FalschesDatumException e) {
                    send(Konstanten.fehlerMeldung(30));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (GenNichtMehrVorhandenException e) {
                    send(Konstanten.fehlerMeldung(11));
                } catch (DoppeltKaufenGehtNichtException e) {
                    send(Konstanten.fehlerMeldung(6));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (GenMussAngegebenWerdenException e) {
                    send(Konstanten.fehlerMeldung(9, e.getMessage()));
                }
                return;
            }

            // Parasitism only marks the target; a parse or target failure is reported here and the
            // actual effect happens during the following FRESSEN.
            if (naechsteNachricht.equals("PARASITISMUS")) {
                try {
                    befehlParasitismusBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21));
                }
                catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (AmoebeNichtVorhandenException e) {
                    send(Konstanten.fehlerMeldung(2));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                }
                return;
            }

            // Aggression failures are limited to the turn number, parameters, a target not on the
            // same field and the one-point fee; a target owning gene 19 is not an error but
            // changes the outcome inside the handler.
            if (naechsteNachricht.equals("AGGRESSION")) {
                try {
                    befehlAggressionBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21));
                }
                catch (AmoebeNichtVorhandenException e) {
                    send(Konstanten.fehlerMeldung(2));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                }
                return;
            }

            // Declining aggression needs no parameters and only advances the turn when the turn
            // number allows it.
            if (naechsteNachricht.equals("KEINE_AGGRESSION")) {
                try {
                    befehlKeineAggressionBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                }
                return;
            }

            // Skipping the second move is refused with code 34 once the player has rolled, because
            // rolling commits to a move.
            if (naechsteNachricht.equals("KEINE_ZWEITE_BEWEGUNG")) {
                try {
                    befehlKeineZweiteBewegungBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (BewegungMussSeinException e) {
                    send(Konstanten.fehlerMeldung(34, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                }
                return;
            }

            // Declining flight fails with code 37 when no flight is left, and with code 10 when
            // the flight gene is missing.
            if (naechsteNachricht.equals("KEINE_FLUCHT")) {
                try {
                    befehlKeineFluchtBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (SchonGeflohenException e) {
                    send(Konstanten.fehlerMeldung(37, e.getMessage()));
                }
                return;
            }

            // Declining defence shares its codes with VERTEIDIGUNG, including 38 when the player
            // has already defended.
            if (naechsteNachricht.equals("KEINE_VERTEIDIGUNG")) {
                try {
                    befehlKeineVerteidigungBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (SchonVerteidigtException e) {
                    send(Konstanten.fehlerMeldung(38, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                }
                return;
            }

            // Chat text is read as the whole remainder of the line, checked by
            // Konstanten.pruefeString, shortened when it is longer than 70 characters and
            // broadcast to every player with the sender's color in front. A rejected text is
            // answered with code 30 and not broadcast.
            if (naechsteNachricht.equals("NACHRICHT")) {
                // If this read fails, the exception reaches the outer catch at the end of the
                // method, which only logs it and sends no reply.
                String nachricht = nachVorver.holeString("NACHRICHT");
                try {
                    Konstanten.pruefeString(nachricht);
                } catch (FalschesDatumException e) {
                    send(Konstanten.fehlerMeldung(30, e.getMessage()));
                    return;
                }
                // Only texts above 70 characters are cut; anything of 70 characters or fewer is
                // broadcast unchanged.
                if (nachricht.length() > 70) {
                    nachricht = nachricht.substring(0,69);
                }
                spiel.sendAll("NACHRICHT "+spielerin.getFarbe()+" "+nachricht);
                return;
            }

            // Each path of this branch returns inside its own try or catch, so control never
            // reaches the checks that follow even though there is no return after the block.
            if (naechsteNachricht.equals("PRIVAT_NACHRICHT")) {
                try {
                    befehlPrivatNachrichtBearbeiten();
                    return;
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                    return;
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21));
                    return;
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                    return;
                }
            }

            // The gene number is read and checked with Gen.pruefeGenNummer before GenMenge.getGen
            // is called, so the lookup only receives numbers that passed that check.
            if (naechsteNachricht.equals("GEN_BESCHREIBUNG")) {
                int genNummer;
                try {
                    genNummer = nachVorver.holeInteger("GEN_BESCHREIBUNG");
                } catch (FalschesDatumException e) {
                    // An unreadable number is answered with code 14 and the method returns, so no
                    // description is sent.
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                    return;
                }
                if(!Gen.pruefeGenNummer(genNummer)) {
                    send(Konstanten.fehlerMeldung(22, "Gennummer ungueltig"));
                    return;
                }
                // The reply repeats the requested gene number followed by the effect text of that
                // gene and goes to this player only.
                send("GEN_BESCHREIBUNG "+genNummer+" "+GenMenge.getGen(genNummer).getWirkung());
                return;
            }

            // Compensating a defect maps a gene listed twice to code 5 and an unowned gene to 10;
            // too few biopoints for the rest gives 18.
            if (naechsteNachricht.equals("DEFEKT_AUSGLEICHEN")) {
                try {
                    befehlDefektAusgleichenBearbeiten();
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (DoppeltAbgebenGehtNichtException e) {
                    send(Konstanten.fehlerMeldung(5, e.getMessage()));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                }
                return;
            }

            // Defence maps an exhausted defence to 38 and a missing defence gene to 10; the dice
            // duel itself cannot fail.
            if (naechsteNachricht.equals("VERTEIDIGUNG")) {
                try {
                    befehlVerteidigungBearbeiten();
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (NichtGenuegendBiopunkteException e) {
                    send(Konstanten.fehlerMeldung(18, e.getMessage()));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (SchonVerteidigtException e) {
                    send(Konstanten.fehlerMeldung(38, e.getMessage()));
                }
                return;
            }

            // KLAMMERN and NICHT_KLAMMERN share the same checks and the same reply codes, since
            // both answer the same offer to ride along.
            if (naechsteNachricht.equals("KLAMMERN")) {
                try {
                    befehlKlammernBearbeiten();
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                }
                return;
            }

            if (naechsteNachricht.equals("NICHT_KLAMMERN")) {
                try {
                    befehlNichtKlammernBearbeiten();
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (ParameterFalschException e) {
                    send(Konstanten.fehlerMeldung(22, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                }
                return;
            }

            // Tentacles add code 35 for too many nutrients, 19 for nutrients not present on the
            // field and 36 for a second tentacle use before a move.
            if (naechsteNachricht.equals("TENTAKEL")) {
                try {
                    befehlTentakelBearbeiten();
                } catch (AmoebeNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(1));
                } catch (KeineZahlException e) {
                    send(Konstanten.fehlerMeldung(14, e.getMessage()));
                } catch (SpielerinNichtAmZugException e) {
                    send(Konstanten.fehlerMeldung(17, e.getMessage()));
                } catch (ParameterAnzahlFalschException e) {
                    send(Konstanten.fehlerMeldung(21, e.getMessage()));
                } catch (GenNichtImBesitzException e) {
                    send(Konstanten.fehlerMeldung(10, e.getMessage()));
                } catch (ZuvieleNaehrstoffeTentakeltException e) {
                    send(Konstanten.fehlerMeldung(35, e.getMessage()));
                } catch (NaehrstoffNichtVorhandenException e) {
                    send(Konstanten.fehlerMeldung(19, e.getMessage()));
                } catch (SchonTentakeltException e) {
                    send(Konstanten.fehlerMeldung(36, e.getMessage()));
                }
                return;
            }

            // Leer?
            if (naechsteNachricht.trim().length() == 0) {
                // A blank or all-whitespace line is consumed silently, so it is neither reported
                // as a syntax error nor seen again on the next call.
                nachVorver.akzeptiereNachricht(naechsteNachricht);
                return;
            }
            // Ansonsten ungueltig -> Syntax-Fehler
            send(Konstanten.fehlerMeldung(30, naechsteNachricht));
            // The unknown word is logged at debug level after the error reply has gone out.
            LOG.debug("Ungueltige Nachricht empfangen: "+naechsteNachricht);
            // The unknown word must be consumed after the reply; otherwise the preprocessor would
            // offer the same word again on the next call and the player would receive the same
            // error over and over.
            nachVorver.akzeptiereNachricht(naechsteNachricht);
        } catch (FalschesDatumException e) {
            // Reached when one of the inline branches fails to consume its own command, or when
            // the outer reads fail; it is only logged, and the client receives no reply for that
            // message.
            LOG.error("Ganz seltsam: Da sollte eine Nachricht akzeptiert werden, die gar nicht gesendet wurde");
        }
    }

    /** Wenn ein PRIVAT_NACHRICHT-Befehl reinkommt, versuche ihn zu bearbeiten.
     * 'PRIVAT_NACHRICHT zielFarbe nachricht'
     */
    private void befehlPrivatNachrichtBearbeiten() throws ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException {
        // Holds the rest of the line after PRIVAT_NACHRICHT, for example "2 hallo du da", where
        // the first word is the target color.
        String naString;
        // Kommando holen
        try {
            // A failed read is only logged and the method returns normally, so the dispatcher
            // sends no error reply either.
            naString = nachVorver.holeString("PRIVAT_NACHRICHT");
        } catch (FalschesDatumException e) {
            LOG.error("Huch?!");
            return;
        }
        // Splitting "2 hallo du da" gives four parts; fewer than two parts means a target without
        // text and is rejected as a wrong parameter count.
        String[] strArr = naString.split(" ");
        if (strArr.length < 2) {
            throw new ParameterAnzahlFalschException();
        }
        int zielFarbe;
        try {
            // The target color must be a decimal integer; "x hallo" fails here with
            // KeineZahlException before any color check.
            zielFarbe = Integer.parseInt(strArr[0]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Zielfarbe ist keine Zahl.");
        }
        // spiel.gueltigeFarbe decides whether the color belongs to a player of this game, so a
        // number like 7 in a game of four fails here.
        if (!spiel.gueltigeFarbe(zielFarbe)) {
            throw new ParameterFalschException("Ungueltige Farbe. (Vielleicht ist die nicht vorhanden?)");
        }
        String nachricht = strArr[1];
        try {
            // A text rejected by pruefeString is answered directly with code 30 and the method
            // returns normally, so the dispatcher adds no second reply and nothing is delivered.
            Konstanten.pruefeString(nachricht);
        } catch (FalschesDatumException e) {
            send(Konstanten.fehlerMeldung(30, e.getMessage()));
            return;
        }
        // The remaining words are joined back with single spaces, so "hallo du da" arrives as
        // sent; an empty part from two adjacent spaces also gets a space before it, which keeps
        // the original spacing.
        for (int i=2; i < strArr.length; i++) {
            nachricht = nachricht + " " + strArr[i];
        }
        // As with public chat, only texts over 70 characters are shortened before delivery.
        if (nachricht.length() > 70) {
            nachricht = nachricht.substring(0,69);
        }
        // The message goes only to the target player, prefixed with the sender's color; the sender
        // receives no confirmation.
        spiel.getSpielerin(zielFarbe).send("PRIVAT_NACHRICHT "+spielerin.getFarbe()+" "+nachricht);
    }

    /** Wenn ein BEREIT-Befehl reinkommt, versuche ihn zu bearbeiten.
     */
    private void befehlBereitBearbeiten() throws SpielerinNichtAmZugException {
        // The word is consumed before the turn check, so a refused BEREIT does not stay pending;
        // the other turn handlers also consume their message before checking the turn number.
        try {
            nachVorver.akzeptiereNachricht("BEREIT");
        } catch (FalschesDatumException e) {
            LOG.error("Falsche Nachricht?!");
            return;
        }
        // Readiness is only accepted at turn number 21; after the broadcast the number becomes 22,
        // so a second BEREIT is refused.
        if (spielerin.getZugAbgabe() != 21) {
            throw new SpielerinNichtAmZugException("Noe, ist nicht drin.");
        }
        // Also bereit sein
        spiel.sendAll("BEREIT "+spielerin.getFarbe());
        spielerin.setZugAbgabe(22);
    }

    /** Wenn ein POSITION-Befehl reinkommt
     */
    private void befehlPositionBearbeiten() throws KeineZahlException, ParameterFalschException, SpielerinNichtAmZugException {
        String nachricht;
        try {
            // The remainder of the line is expected to be a single number, the chosen place on the
            // track.
            nachricht = nachVorver.holeString("POSITION");
        } catch (FalschesDatumException e) {
            LOG.error("Falsche Nachricht?!");
            return;
        }

        // Kann sie gerade eine Position waehlen?
        if (spielerin.getZugAbgabe() != 19) {
            LOG.debug("Spielerin darf gerade keine Position waehlen.");
            throw new SpielerinNichtAmZugException("Du darfst gerade keine Position waehlen.");
        }
        int position;
        try {
          // Parsing the whole remainder means "1 2" or "1 " are rejected as non-numbers.
          position = Integer.parseInt(nachricht);
        } catch (NumberFormatException e) {
          LOG.debug("Position ist keine Zahl.");
          throw new KeineZahlException("Position ist keine Zahl.");
        }
        // Valid positions run from 0 to the number of players minus one; with four players, 0 to 3
        // are accepted and 4 is not.
        if (position < 0 || position >= spiel.getAnzahlSpielerinnen()) {
            LOG.debug("Position ungueltig");
            throw new ParameterFalschException("Position ungueltig");
        }
        // A position already taken by another player is refused, so the chosen positions stay
        // distinct.
        if (spiel.getLaufbahnBelegt(position)) {
            LOG.debug("Position ungueltig (schon belegt)");
            throw new ParameterFalschException("Position ungueltig (schon belegt)");
        }
        // The position is stored and the turn number moves to 20; nothing is broadcast here.
        spielerin.setLaufbahnPosition(position);
        spielerin.setZugAbgabe(20);
    }

    /** Wenn ein AMOEBE_SETZEN-Befehl reinkommt
     */
    private void befehlAmoebeSetzenBearbeiten() throws SpielerinNichtAmZugException, ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException, SpielfeldchenUngueltigException, NichtGenuegendBiopunkteException, AmoebeSchonImSpielfeldException {
        String nachricht;
        try {
            // The remainder holds amoeba number, x and y, for example "2 1 3".
            nachricht = nachVorver.holeString("AMOEBE_SETZEN");
        } catch (FalschesDatumException e) {
            LOG.error("Falsche Nachricht?!");
            return;
        }
        // Darf sie gerade eine Amoebe setzen?
        if (spielerin.getZugAbgabe() != 3 &&
                spielerin.getZugAbgabe() != 4 &&
                spielerin.getZugAbgabe() != 6
           ) {
            LOG.debug("Spielerin darf gerade keine Amoebe setzen.");
            throw new SpielerinNichtAmZugException("Du darfst gerade keine Amoebe einsetzen");
        }
        // Beim ersten und zweiten Aufstellen kostet es nichts
        boolean erstesMal = (spielerin.getZugAbgabe() == 4);
        // Both flags are taken before any change, so the free-placement rules apply for the whole
        // call even though the turn number is changed at its end.
        boolean zweitesMal = (spielerin.getZugAbgabe() == 6);
        // Parameter holen
        String[] parameter = nachricht.split(" ");
        // Exactly three parts are required; "2 1" or "2 1 3 4" fail with a wrong parameter count.
        if (parameter.length != 3) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try {
          amoebenNummer = Integer.parseInt(parameter[0]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Die Amoebennummer ist keine Zahl.");
        }
        // The amoeba number is checked with Amoebe.pruefeAmoebenNummer before getAmoebe is called
        // with it.
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            throw new ParameterFalschException("Die Amoebennummer ist zu klein oder zu gross.");
        }
        // Pruefen, ob die Amoebe schon im Spielfeld ist
        if (spielerin.getAmoebe(amoebenNummer).istImSpielfeld()) {
            throw new AmoebeSchonImSpielfeldException();
        }
        int x,y;
        try {
            x = Integer.parseInt(parameter[1]);
            y = Integer.parseInt(parameter[2]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Eine der Kordinaten ist keine Zahl.");
        }
        // Coordinates must lie in 0..4, matching the 5 by 5 board announced in the SPIELFELD
        // header; (5,0) or (-1,2) are refused.
        if (x < 0 || y < 0 || x >= 5 || y >= 5) {
            throw new ParameterFalschException("Koordinaten ungueltig.");
        }
        // During the free first and second placements the only field rule is that the field is
        // free; the stricter rule below does not apply then.
        if ((erstesMal || zweitesMal) && !spielfeld.istFrei(x,y)) {
            throw new SpielfeldchenUngueltigException("Das Spielfeldchen ist nicht frei oder existiert nicht.");
        }
        // Nun gibt es aber auch noch andere Bedingungen.
        boolean kostenlos = !spielerin.hatAmoebenAufSpielfeld();
        boolean zweiteAmoebe = (spielerin.getAnzahlAmoebenAufSpielfeld() == 1);
        if (!erstesMal && !zweitesMal && !spielfeld.istGueltigesFeld(x,y,spielerin.getFarbe(),kostenlos,zweiteAmoebe)) {
            throw new SpielfeldchenUngueltigException("Auf dieses Spielfeldchen darfst du keine Amoebe setzen.");
        }
        // Nun noch Biopunkte abziehen (mit Gen 15 billiger)
        if (!erstesMal && !zweitesMal && !kostenlos
          ) {
            // The fee is only charged in state 3 and only when the player already has amoebas on
            // the board; for example, with amoebas placed and gene 15 the player pays 4 biopoints
            // instead of 6.
            try {
                int kosten = 6;
                if (spielerin.hatGen(15)) kosten = 4;
                spielerin.decBiopunkte(kosten);
            } catch (NichtGenuegendBiopunkteException e) {
                // The exception is rethrown with a message for the client, so the dispatcher
                // reports code 18 with that text.
                throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
            }
        }
        // Amoebe kann gesetzt werden (ingame)
        spielfeld.setzeAmoebe(spielerin.getFarbe(),amoebenNummer,x,y);
        spiel.sendAll("AMOEBE_SETZEN "+spielerin.getFarbe()+" "+amoebenNummer+" "+x+" "+y);

        // Beim ersten Aufstellen mit mehr als drei Spielerinnen gibt es sofort einen Schadenspunkt
        if (erstesMal && spiel.getAnzahlSpielerinnen() > 3) {
            spiel.incSchadenspunkte(spielerin.getFarbe(),amoebenNummer);
        }

        // Beim ersten und zweiten Aufstellen ist das Setzen damit beendet
        if (erstesMal || zweitesMal) {
            spiel.sendAll("AMOEBE_SETZEN_ENDE "+spielerin.getFarbe());
            spielerin.setZugAbgabe(5);
        }
    }

    /**
     * Bearbeitet einen AMOEBE_SETZEN_ENDE-Befehl
     */
    private void befehlAmoebeSetzenEndeBearbeiten() throws SpielerinNichtAmZugException
    {
        // Nachricht holen
        try {
            // holeString is used to consume the word together with anything after it; the
            // remainder is not used.
            nachVorver.holeString("AMOEBE_SETZEN_ENDE");
        } catch (FalschesDatumException e) {
            LOG.error("Falsche Nachricht?!");
            return;
        }
        // Darf sie gerade eine Amoebe setzen?
        if (spielerin.getZugAbgabe() != 3) {
            LOG.debug("Spielerin darf gerade gar keine Amoeben setzen.");
            throw new SpielerinNichtAmZugException("Du darfst doch gerade gar keine Amoeben einsetzen?!");
        }
        // Wenn ja, weiter im Getriebe
        spiel.sendAll("AMOEBE_SETZEN_ENDE "+spielerin.getFarbe());
        // Ending the placement broadcasts the same AMOEBE_SETZEN_ENDE text as the automatic end
        // and moves the turn number to 5.
        spielerin.setZugAbgabe(5);
    }

    /** Wenn ein BEWEGEN-Befehl reinkommt.
     */
    private void befehlBewegenBearbeiten() throws ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException, UngueltigeRichtungException, SpielerinNichtAmZugException, AmoebeNichtAmZugException, NichtGewuerfeltException, NichtGenuegendBiopunkteException {
        String nachrichtString;
        // Amoebennummer + Richtung sollte reinkommen
        try {
            // The remainder holds amoeba number and direction, for example "3 2".
            nachrichtString = nachVorver.holeString("BEWEGEN");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer das Bewegen/Treiben.");
            return;
        }
        // Moving is only allowed at turn number 7; success moves the player to 8.
        if (spielerin.getZugAbgabe() != 7) {
            throw new SpielerinNichtAmZugException("Du darfst dich jetzt gerade nicht bewegen.");
        }

        // Exactly two parts are required; any other count gives a wrong parameter count.
        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 2) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          LOG.debug("Amoebennummer war keine Zahl.");
          throw new KeineZahlException("Amoebennummer war keine Zahl.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            LOG.debug("Amoebennummer passt nicht.");
            throw new ParameterFalschException("Amoebennummer passt nicht.");
        }
        // Only the amoeba whose turn it is may move; the number is compared with getAmoebeAmZug
        // after the range check.
        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        int richtung=-1;
        try {
            richtung = Integer.parseInt(sarr[1]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Richtung war keine Zahl.");
        }
        // Directions run from 1 to 5; 5 is the value the rules below accept for staying in place.
        if (richtung < 1 || richtung > 5) {
            LOG.debug("Richtung passt nicht.");
            throw new ParameterFalschException("Richtung passt nicht.");
        }
        // Nun haben wir alles beisammen. gewuerfelt oder nicht?
        int gueltigeBewegungsRichtung = spiel.getGueltigeUmweltkarte().getBewegungsrichtung();
        boolean stehenBleibenGueltig = false;
        // After rolling, staying (direction 5) is allowed at the board edge in the direction of
        // die one, or die two with gene 1, or with gene 10; any other direction must pass
        // gewuerfelteRichtung.
        if (spielerin.hatGewuerfelt()) {
            stehenBleibenGueltig = spielfeld.positionAmRandInTreibungsRichtung(spielerin.getFarbe(), amoebenNummer, spielerin.getWuerfelEins());
            if (spielerin.hatGen(1))
                stehenBleibenGueltig = stehenBleibenGueltig || spielfeld.positionAmRandInTreibungsRichtung(spielerin.getFarbe(), amoebenNummer, spielerin.getWuerfelZwei());
            stehenBleibenGueltig = (stehenBleibenGueltig || spielerin.hatGen(10)) && richtung == 5;
            // The true argument lets gene 17 count in gewuerfelteRichtung; for example, dice 2 and
            // 4 without genes 1 and 17 allow only direction 2.
            if (!stehenBleibenGueltig && !gewuerfelteRichtung(richtung,true))
                throw new UngueltigeRichtungException("Diese Richtung hast du nicht gewuerfelt.");
        } else {
            // Das zweite Bewegen geht nur nach dem Wuerfeln
            if (spielerin.isZweitesMalBewegen()) {
                throw new NichtGewuerfeltException();
            }
            // Am Rand in Treibrichtung darf stehen geblieben werden
            stehenBleibenGueltig = spielfeld.positionAmRandInTreibungsRichtung(spielerin.getFarbe(), amoebenNummer, gueltigeBewegungsRichtung);
            stehenBleibenGueltig = (stehenBleibenGueltig || spielerin.hatGen(10)) && richtung == 5;
            // Another direction than the card's needs gene 17 and costs one biopoint unless the
            // player has gene 8; for example, with gene 17 only, choosing direction 3 against
            // drift 1 costs one point.
            if (!stehenBleibenGueltig && richtung != gueltigeBewegungsRichtung) {
                if (!spielerin.hatGen(17))
                    throw new UngueltigeRichtungException("In diese Richtung darfst du nicht gehen.");
                // Ohne Gen 8 kostet das einen Biopunkt
                if (!spielerin.hatGen(8))
                {
                    try {
                        spielerin.decBiopunkte(1);
                    } catch (NichtGenuegendBiopunkteException e) {
                        throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
                    }
                }
            }
        }
        // Die Bewegung kann stattfinden
        Position altePosition = spielerin.getAmoebe(amoebenNummer).getPosition();
        try {
            // The move can still fail on the board itself; the exception is rethrown with a
            // message for the client, so it is reported as code 32.
            spielerin.bewegen(amoebenNummer, richtung);
        }
        catch (UngueltigeRichtungException e) {
            throw new UngueltigeRichtungException("In diese Richtung kannst du nicht gehen.");
        }
        // Nun auf dem Spielfeld die Amoebe aktualisieren
        String tentakelteNaehrstoffe="";
        Amoebe aktuelleAmoebe = spielerin.getAmoebe(amoebenNummer);
        // Wenn tentakelt, dann nun die Naehrstoffe bewegen.
        if (spielerin.isTentakelt()) {
            int x = aktuelleAmoebe.getPosition().getX();
            int y = aktuelleAmoebe.getPosition().getY();
            int oldX = altePosition.getX();
            int oldY = altePosition.getY();
            for (int i=0; i<spielerin.getTentakelNaehrstoffe().length; i++) {
                int anzahl = spielerin.getTentakelNaehrstoffe()[i];
                spielfeld.entferneNaehrstoff(oldX, oldY, i, anzahl);
                try {
                    spielfeld.setzeNaehrstoff(x, y, i, anzahl);
                } catch (NaehrstoffNichtVorhandenException e) {
                }
                // The counts are joined with colons and without a trailing colon; counts {1, 0, 2,
                // 0} give "1:0:2:0".
                tentakelteNaehrstoffe = tentakelteNaehrstoffe + anzahl + (i+1==spielerin.getTentakelNaehrstoffe().length ? "" : ":");
            }
        } else {
            // Without a tentacle the string holds one zero per player; with four players it is
            // "0:0:0:0", the same shape as a tentacle string.
            tentakelteNaehrstoffe = "0";
            for (int i=1; i<spiel.getAnzahlSpielerinnen(); i++) {
                tentakelteNaehrstoffe = tentakelteNaehrstoffe + ":0";
            }
        }
        // spiel.klammern receives the moved amoeba, origin, direction and nutrient string before
        // the loop below reads the isKlammerAmoeben flags.
        spiel.klammern(spielerin, aktuelleAmoebe, altePosition, richtung, tentakelteNaehrstoffe);
        // Geklammerte Amoeben aller Spielerinnen mitbewegen
        String klammerString = "";
        boolean klammern = false;
        Spielerin klammerSpielerin;
        // Every player's amoebas 0 to 6 are checked; each flagged amoeba has its flag cleared and
        // is moved in the same direction, and one KLAMMERN line per amoeba is added to the
        // broadcast text.
        for (int i=0; i<spiel.getAnzahlSpielerinnen(); i++) {
            klammerSpielerin = spiel.getSpielerin(i);
            for (int j=0; j<7; j++) {
                if (klammerSpielerin.isKlammerAmoeben(j)) {
                    klammern = true;
                    klammerSpielerin.resetKlammerAmoeben(j);
                    try
                    {
                        spiel.bewegen(i,j,richtung);
                    }
                    catch(UngueltigeRichtungException e)
                    {
                        // A failed move of a clinging amoeba is only logged; the KLAMMERN line for
                        // it is still added.
                        LOG.error("Warum auch immer: UngueltigeRichtungException im Klammern");
                    }
                    klammerString += "KLAMMERN "+klammerSpielerin.getFarbe()+" "+j+"\n";
                }
            }
            // The clinging state is cleared for every player after the loop, whether or not any of
            // their amoebas moved along.
            klammerSpielerin.setGeklammert(false);
        }
        // A single broadcast describes the whole move; the false flag marks it as a normal move,
        // while FLUCHT passes true.
        spiel.sendAll(spiel.bewegungsString(spielerin.getFarbe(), amoebenNummer, richtung, false, spielerin.isTentakelt(), tentakelteNaehrstoffe, klammern, klammerString));
        // The tentacle is used up by this move, so a new TENTAKEL is needed before the next move.
        spielerin.setTentakelt(false);
        // Nachricht rausgesendet. Ende
        spielerin.setZugAbgabe(8);
    }

    /** Liefert true, wenn die uebergebene Richtung vom Wuerfel her ok ist.
     * @param richtung Die Richtung, die gemeinst ist
     */
    private boolean gewuerfelteRichtung(int richtung, boolean mitGenBewegung2)
    {
        // Returns true when the direction matches die one, die one shows 6, die two matches or
        // shows 6 with gene 1, or gene 17 applies together with mitGenBewegung2 or a finished
        // roll. For example, dice 3 and 6 with gene 1 accept every direction, because die two
        // shows 6.
        boolean wuerfelZweiGueltig=false;
        if (spielerin.hatGen(1)) {
            wuerfelZweiGueltig = richtung == spielerin.getWuerfelZwei() || spielerin.getWuerfelZwei() == 6;
        }
        return (richtung == spielerin.getWuerfelEins() ||
                spielerin.getWuerfelEins() == 6 ||
                wuerfelZweiGueltig ||
                (spielerin.hatGen(17) && (mitGenBewegung2 || spielerin.hatGewuerfelt())));
    }

    /** Wenn ein FLUCHT-Befehl reinkommt. <BR>
     * Das uebliche Geplaenkel: Wenn fehlgeschlagen, entsprechende Exception werfen<BR>
     * Ansonsten das uekelige Chaos befehlen, das sich "spielerin.setZugAbgabe" nennt. ;-)
     */
    private void befehlFluchtBearbeiten() throws ParameterAnzahlFalschException, GenNichtImBesitzException, KeineZahlException, ParameterFalschException, UngueltigeRichtungException, SpielerinNichtAmZugException, AmoebeNichtAmZugException, NichtGewuerfeltException, SchonGeflohenException, NichtGenuegendBiopunkteException {
        String nachrichtString;
        // Amoebennummer + Richtung sollte reinkommen
        try {
            // The remainder has the same shape as for BEWEGEN: amoeba number and direction.
            nachrichtString = nachVorver.holeString("FLUCHT");
        } catch (FalschesDatumException e) {
            LOG.error("Seltsam. Die Nachricht ist nicht die fuer Flucht.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 9) {
            throw new SpielerinNichtAmZugException("Du darfst jetzt gerade nicht fliehen.");
        }

        // Schon geflohen?
        if (spielerin.getGeflohen() == 2)
        {
            throw new SchonGeflohenException();
        }
        // Nun unabhaengig vom Zug:
        if (!spielerin.hatGen(5)) {
            throw new GenNichtImBesitzException("Du besitzt das Gen "+GenMenge.getGen(5).getName()+" nicht.");
        }

        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 2) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer=-1;
        try {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          throw new KeineZahlException("Amoebennummer war keine Zahl.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            throw new ParameterFalschException("Amoebennummer passt nicht.");
        }
        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        int richtung=-1;
        try {
            richtung = Integer.parseInt(sarr[1]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Richtung war keine Zahl.");
        }
        if (richtung < 1 || richtung > 5) {
            LOG.debug("Richtung passt nicht.");
            throw new ParameterFalschException("Richtung passt nicht.");
        }
        // Nun haben wir alles beisammen. gewuerfelt oder nicht?
        // Im Gegensatz zur normalen Bewegung geht das nur, wenn gewuerfelt wurde (oder mit Gen 17)
        if (!spielerin.hatGewuerfelt() && !spielerin.hatGen(17))
        {
            throw new NichtGewuerfeltException();
        }

        // Staying (direction 5) only counts at the board edge in a rolled direction; gene 10 does
        // not help here, unlike in BEWEGEN.
        boolean stehenBleibenGueltig = spielfeld.positionAmRandInTreibungsRichtung(spielerin.getFarbe(), amoebenNummer, spielerin.getWuerfelEins());
        if (spielerin.hatGen(1))
        {
            stehenBleibenGueltig = stehenBleibenGueltig || spielfeld.positionAmRandInTreibungsRichtung(spielerin.getFarbe(), amoebenNummer, spielerin.getWuerfelZwei());
        }
        // Parken geht nicht
        stehenBleibenGueltig = stehenBleibenGueltig && richtung == 5;

        // The false argument means gene 17 only counts inside gewuerfelteRichtung once the player
        // has rolled. Without a roll, a gene 17 flight lands in this block and costs one biopoint
        // unless the player has gene 8.
        if (!stehenBleibenGueltig && !gewuerfelteRichtung(richtung,false))
        {
            if (!spielerin.hatGen(17)) {
                throw new UngueltigeRichtungException("In diese Richtung darfst du nicht gehen.");
            }
            // Ohne Gen 8 kostet das einen Biopunkt
            if (!spielerin.hatGen(8))
            {
                try {
                    spielerin.decBiopunkte(1);
                } catch (NichtGenuegendBiopunkteException e) {
                    throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
                }
            }
        }

        // Die Bewegung kann stattfinden
        Position altePosition = spielerin.getAmoebe(amoebenNummer).getPosition();
        try {
            spielerin.bewegen(amoebenNummer, richtung);
        }
        catch (UngueltigeRichtungException e) {
            throw new UngueltigeRichtungException("In diese Richtung kannst du nicht gehen.");
        }
        // Nun auf dem Spielfeld die Amoebe aktualisieren
        String tentakelteNaehrstoffe="";
        Amoebe aktuelleAmoebe = spielerin.getAmoebe(amoebenNummer);
        // Wenn tentakelt, dann nun die Naehrstoffe bewegen.
        if (spielerin.isTentakelt()) {
            int x = aktuelleAmoebe.getPosition().getX();
            int y = aktuelleAmoebe.getPosition().getY();
            int oldX = altePosition.getX();
            int oldY = altePosition.getY();
            for (int i=0; i<spielerin.getTentakelNaehrstoffe().length; i++) {
                int anzahl = spielerin.getTentakelNaehrstoffe()[i];
                spielfeld.entferneNaehrstoff(oldX, oldY, i, anzahl);
                try {
                    spielfeld.setzeNaehrstoff(x, y, i, anzahl);
                } catch (NaehrstoffNichtVorhandenException e) {
                }
                tentakelteNaehrstoffe = tentakelteNaehrstoffe + anzahl + (i+1==spielerin.getTentakelNaehrstoffe().length ? "" : ":");
            }
        } else {
            tentakelteNaehrstoffe = "0";
            for (int i=1; i<spiel.getAnzahlSpielerinnen(); i++) {
                tentakelteNaehrstoffe = tentakelteNaehrstoffe + ":0";
            }
        }
        spiel.klammern(spielerin, aktuelleAmoebe, altePosition, richtung, tentakelteNaehrstoffe);
        // Geklammerte Amoeben aller Spielerinnen mitbewegen
        String klammerString = "";
        boolean klammern = false;
        Spielerin klammerSpielerin;
        for (int i=0; i<spiel.getAnzahlSpielerinnen(); i++) {
            klammerSpielerin = spiel.getSpielerin(i);
            for (int j=0; j<7; j++) {
                if (klammerSpielerin.isKlammerAmoeben(j)) {
                    klammerSpielerin.resetKlammerAmoeben(j);
                    klammern = true;
                    try {
                        spiel.bewegen(i,j,richtung);
                    }
                    catch(UngueltigeRichtungException e){
                        LOG.error("Warum auch immer: UngueltigeRichtungException im Klammern");
                    }
                    klammerString += "KLAMMERN "+klammerSpielerin.getFarbe()+" "+j+"\n";
                }
            }
            klammerSpielerin.setGeklammert(false);
        }
        // The true flag marks this broadcast as a flight instead of a normal move.
        spiel.sendAll(spiel.bewegungsString(spielerin.getFarbe(), amoebenNummer, richtung, true, spielerin.isTentakelt(), tentakelteNaehrstoffe, klammern, klammerString));
        spielerin.setTentakelt(false);
        // Nachricht rausgesendet. Nun den "Zug" der Spielerin beenden:
        // Mit Gen 3 ist nach der ersten Flucht noch eine zweite moeglich
        if (spielerin.hatGen(3) && spielerin.getGeflohen() != 1)
        {
            spielerin.setGeflohen(1);
        }
        else
        {
            spielerin.setGeflohen(2);
        }
        // Die bisher gewuerfelten Richtungen sind weg
        spielerin.resetWuerfel();
        // A second flight is offered only when the value is 1 and the amoeba now stands where
        // getPositionVorFlucht says it stood before the flight.
        boolean darfFliehen     = (spielerin.getGeflohen() == 1
                    && spielerin.getPositionVorFlucht().equals(spielerin.getAmoebe(amoebenNummer).getPosition()));
        // Defence is still offered when the player owns gene 4 and has not defended yet.
        boolean darfVerteidigen = (spielerin.hatGen(4)
                    && !spielerin.isVerteidigt());
        if (darfFliehen || darfVerteidigen)
        {
            // 0: nur Flucht, 1: nur Verteidigung, 2: beides
            int wasDarf = -1;
            // wasDarf tells the client the options: 0 for flight only, 1 for defence only and 2
            // for both. Since at least one of the two flags is true here, it never stays -1.
            if (darfFliehen  && !darfVerteidigen) wasDarf = 0;
            if (!darfFliehen  && darfVerteidigen) wasDarf = 1;
            if (darfFliehen  &&  darfVerteidigen) wasDarf = 2;
            // ZUG_ABWEHR goes to this player only and names the attacker's color and amoeba; the
            // turn number stays at 9, so FLUCHT, VERTEIDIGUNG and their refusals are accepted
            // again.
            send("ZUG_ABWEHR "+amoebenNummer+" "+spielerin.getGegnerinFarbe()+" "+spielerin.getGegnerinAmoebe()+" "+wasDarf);
            // Timeouter wieder starten
            spielerin.setTimeoutMilliseconds();
        } else
        {
            // With no option left the defence is over and the turn number becomes 10.
            spielerin.setZugAbgabe(10);
        }
    }
    /** Wenn ein TENTAKEL-Befehl reinkommt. <BR>
     * Je nach dem, ob Spielerin mit dem ganzen Chaos fertig ist,
     * kann er bearbeitet werden
     * S: TENTAKEL 1 1:2:3:4
     */
    private void befehlTentakelBearbeiten() throws SpielerinNichtAmZugException, GenNichtImBesitzException, ParameterAnzahlFalschException, KeineZahlException, AmoebeNichtAmZugException, ZuvieleNaehrstoffeTentakeltException, NaehrstoffNichtVorhandenException, SchonTentakeltException {
        String nachricht;
        try {
            // The remainder holds the amoeba number and one count per nutrient color, for example
            // "1 1:2:3:4".
            nachricht = nachVorver.holeString("TENTAKEL");
        } catch (FalschesDatumException e) {
            LOG.error("Huch?!");
            return;
        }
        // Tentacles may be used at turn number 7 or 9, that is before a normal move or a flight;
        // the stored counts take effect at the next BEWEGEN or FLUCHT.
        if (spielerin.getZugAbgabe() != 7 && spielerin.getZugAbgabe() != 9)
            throw new SpielerinNichtAmZugException("Du darfst nicht Tentakeln.");

        if (!spielerin.hatGen(9)) {
            throw new GenNichtImBesitzException("Du besitzt das Gen "+GenMenge.getGen(9).getName()+" nicht.");
        }
        // Only one tentacle use is stored at a time; the flag is cleared when the next move or
        // flight is carried out.
        if (spielerin.isTentakelt()) {
            throw new SchonTentakeltException();
        }
        String[] strarr = nachricht.split(" ");
        if (strarr.length != 2) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebe;
        try {
            amoebe = Integer.parseInt(strarr[0]);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Amoebennummer ist keine Zahl.");
        }
        if (amoebe != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        // There must be exactly one count per player, because nutrient colors are indexed by
        // player color; with four players "1:2:0" fails.
        String[] nstoffArr = strarr[1].split(":");
        if (nstoffArr.length != spiel.getAnzahlSpielerinnen()) {
            throw new ParameterAnzahlFalschException("Anzahl der Naehrstoffarben stimmt nicht.");
        }
        int[] naehrstoffe = new int[nstoffArr.length];
        int summeNaehrstoffe=0;
        // Counts are parsed and summed in one pass; for "1:2:0:0" the sum is 3.
        for (int i=0; i<naehrstoffe.length; i++) {
            try {
                naehrstoffe[i] = Integer.parseInt(nstoffArr[i]);
                summeNaehrstoffe += naehrstoffe[i];
            } catch (NumberFormatException e) {
                throw new KeineZahlException("Naehrstoffanzahl ist keine Zahl.");
            }
        }
        // The sum is compared with the limit Konstanten gives for the number of players.
        if (summeNaehrstoffe > Konstanten.getAnzahlTentakelNaehrstoffe(spiel.getAnzahlSpielerinnen())) {
            throw new ZuvieleNaehrstoffeTentakeltException();
        }
        // The counts must actually lie on the amoeba's current field, checked by
        // spielfeld.pruefeAnzahlNaehrstoffe.
        if (!spielfeld.pruefeAnzahlNaehrstoffe(spielerin.getAmoebe(amoebe).getPosition(), naehrstoffe)) {
            throw new NaehrstoffNichtVorhandenException("Diese Naehrstoffe gibt es hier nicht.");
        }
        // The counts are stored on the player and only moved on the board during the next BEWEGEN
        // or FLUCHT.
        spielerin.setTentakelNaehrstoffe(naehrstoffe);
        spielerin.setTentakelt(true);
    }

    /** Wenn ein KLAMMERN-Befehl reinkommt. */
    private void befehlKlammernBearbeiten() throws SpielerinNichtAmZugException, GenNichtImBesitzException, ParameterAnzahlFalschException, ParameterFalschException, KeineZahlException, AmoebeNichtAmZugException {
        String nachricht;
        try {
            // The remainder holds own amoeba number, the offered color and the offered amoeba, for
            // example "2 1 4".
            nachricht = nachVorver.holeString("KLAMMERN");
        } catch (FalschesDatumException e) {
            LOG.error("Huch?!");
            return;
        }
        // Answering a ride-along offer is only allowed at turn number 15; both answers move the
        // player to 16.
        if (spielerin.getZugAbgabe() != 15)
            throw new SpielerinNichtAmZugException("Du darfst gerade nicht Klammern.");

        if (!spielerin.hatGen(10)) {
            throw new GenNichtImBesitzException("Du besitzt das Gen "+GenMenge.getGen(10).getName()+" nicht.");
        }
        String[] strarr = nachricht.split(" ");
        if (strarr.length != 3) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebe, mitfahrFarbe, mitfahrAmoebe;
        try
        {
            amoebe = Integer.parseInt(strarr[0]);
            mitfahrFarbe = Integer.parseInt(strarr[1]);
            mitfahrAmoebe= Integer.parseInt(strarr[2]);
        }
        catch(NumberFormatException nfe)
        {
            throw new KeineZahlException("Amoebennummer oder Farbe sind keine Zahl.");
        }
        if (amoebe != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        // Color and amoeba must match exactly what spiel.getMitfahrFarbe and
        // spiel.getMitfahrAmoebe name, so only the current offer can be accepted.
        if (!spiel.gueltigeFarbe(mitfahrFarbe) || mitfahrFarbe != spiel.getMitfahrFarbe()) {
            throw new ParameterFalschException("Ungueltige Farbe.");
        }
        if (!Amoebe.pruefeAmoebenNummer(mitfahrAmoebe) || mitfahrAmoebe != spiel.getMitfahrAmoebe()) {
            throw new ParameterFalschException("Ungueltige Amoebe.");
        }
        // The flag set by setKlammerAmoeben is what the movement loop in BEWEGEN and FLUCHT reads;
        // the amoeba is moved along there and its flag is cleared.
        spielerin.setGeklammert(true);
        spielerin.setKlammerAmoeben(amoebe);
        spielerin.setZugAbgabe(16);
    }

    /** Wenn ein NICHT_KLAMMERN-Befehl reinkommt. */
    private void befehlNichtKlammernBearbeiten() throws SpielerinNichtAmZugException, GenNichtImBesitzException, ParameterAnzahlFalschException, ParameterFalschException, KeineZahlException, AmoebeNichtAmZugException {
        String nachricht;
        try {
            // Refusing uses the same three parameters and checks as KLAMMERN, so a client must
            // name the offer it declines.
            nachricht = nachVorver.holeString("NICHT_KLAMMERN");
        } catch (FalschesDatumException e) {
            LOG.error("Huch?!");
            return;
        }
        if (spielerin.getZugAbgabe() != 15)
            throw new SpielerinNichtAmZugException("Du darfst gerade nicht Klammern.");

        if (!spielerin.hatGen(10)) {
            throw new GenNichtImBesitzException("Du besitzt das Gen "+GenMenge.getGen(10).getName()+" nicht.");
        }
        String[] strarr = nachricht.split(" ");
        if (strarr.length != 3) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebe, mitfahrFarbe, mitfahrAmoebe;
        try
        {
            amoebe = Integer.parseInt(strarr[0]);
            mitfahrFarbe = Integer.parseInt(strarr[1]);
            mitfahrAmoebe= Integer.parseInt(strarr[2]);
        }
        catch(NumberFormatException nfe)
        {
            throw new KeineZahlException("Amoebennummer oder Farbe sind keine Zahl.");
        }
        if (amoebe != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        if (!spiel.gueltigeFarbe(mitfahrFarbe) || mitfahrFarbe != spiel.getMitfahrFarbe()) {
            throw new ParameterFalschException("Ungueltige Farbe.");
        }
        if (!Amoebe.pruefeAmoebenNummer(mitfahrAmoebe) || mitfahrAmoebe != spiel.getMitfahrAmoebe()) {
            throw new ParameterFalschException("Ungueltige Amoebe.");
        }
        // Refusing clears the amoeba's ride-along flag instead of setting it, so the movement loop
        // skips this amoeba.
        spielerin.resetKlammerAmoeben(amoebe);
        spielerin.setZugAbgabe(16);
    }

    /** Wenn ein WUERFELN-Befehl reinkommt. <BR>
     * Das uebliche Geplaenkel: Wenn fehlgeschlagen, entsprechende Exception werfen<BR>
     * Ansonsten das uekelige Chaos befehlen, das sich "spielerin.setZugAbgabe" nennt. ;-)
     */
    private void befehlWuerfelnBearbeiten() throws SpielerinNichtAmZugException, NichtGenuegendBiopunkteException, SchonGewuerfeltException {
        try {
            // WUERFELN carries no parameters, so the word alone is consumed.
            nachVorver.akzeptiereNachricht("WUERFELN");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Rolling is allowed before a move (7) or during a flight decision (9); the turn number is
        // not changed here, so BEWEGEN or FLUCHT follows.
        if (spielerin.getZugAbgabe() != 7 && spielerin.getZugAbgabe() != 9)
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");

        // schon gewuerfelt:
        if (spielerin.hatGewuerfelt())
           throw new SchonGewuerfeltException();

        // erst mal Biopunkte abziehen:
        // Mit Gen 8 oder beim zweiten Bewegen kostet es nichts
        if (!spielerin.hatGen(8) && !spielerin.isZweitesMalBewegen())
        {
            try {
                spielerin.decBiopunkte(1);
            } catch (NichtGenuegendBiopunkteException e) {
                throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
            }
        }

        // Both dice are rolled and broadcast to everyone; die two only matters for players with
        // gene 1.
        spielerin.wuerfeln();
        spiel.sendAll("WUERFEL "+spielerin.getFarbe()+" "+spielerin.getWuerfelEins()+" "+spielerin.getWuerfelZwei());
    }

    /** Wenn ein FRESSEN-Befehl reinkommt.
     * S: FRESSEN 1 0:2:0:5 <BR>
     * <HL>
     * <LI>- Anzahl der eigenen Naehrstoffe niemals > 0</LI>
     * <LI>- Anzahl der Gesamtnaehrstoffe haengt von der Spielerinnenzahl und den Genen ab</LI>
     * <LI>- Hungert nicht, wenn: Anzahl verschiedene Nahrungsfarben und Anzahl Nahrungsstuecke reichen
     *          && Im Spielfeldchen sind die beschriebenen Naehrungsstuecke alle vorhanden
     * </LI></HL>
     */
    private void befehlFressenBearbeiten() throws ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException, SpielerinNichtAmZugException, EigeneFarbeDarfNichtGegessenWerdenException, AmoebeNichtAmZugException, DarfNichtHungernException, DarfNichtZuvielFressenException {
        String nachrichtString;
        // Amoebennummer + Naehrstoffarray
        try {
            // The remainder holds amoeba number and one count per color, for example "1 0:2:0:5".
            nachrichtString = nachVorver.holeString("FRESSEN");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer das Fressen.");
            return;
        }
        // Eating is only allowed at turn number 11; both a meal and starving move the player to
        // 12.
        if (spielerin.getZugAbgabe() != 11) {
            throw new SpielerinNichtAmZugException("Du darfst jetzt gerade nicht fressen.");
        }

        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 2) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          LOG.debug("Amoebennummer war keine Zahl.");
          throw new KeineZahlException("Amoebennummer war keine Zahl.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            LOG.debug("Amoebennummer passt nicht.");
            throw new ParameterFalschException("Amoebennummer passt nicht.");
        }
        if (amoebenNummer != spielerin.getAmoebeAmZug())
        {
            throw new AmoebeNichtAmZugException();
        }

        String naehrstoffe = sarr[1];
        String[] farben = naehrstoffe.split(":");
        // One count per player color is required; with four players "0:2:5" is refused.
        if (farben.length != spiel.getAnzahlSpielerinnen()) {
            LOG.debug("Anzahl der zu fressenden Farben stimmt nicht ueberein mit der vorhandenen.");
            throw new ParameterFalschException("Anzahl der zu fressenden Farben stimmt nicht ueberein mit der vorhandenen.");
        }
        boolean hungert = false;
        int anzahlNaehrstoffe=0;
        int anzahlVerschiedeneFarben=0;
        int[] naehrstoffarr = new int[spiel.getAnzahlSpielerinnen()];
        // Counts are parsed one by one; negatives are refused, any positive count of the player's
        // own color is refused, and positive counts add to the number of kinds and the total. With
        // own color 0, "0:2:0:5" gives 2 kinds and 7 pieces.
        for (int i=0; i<naehrstoffarr.length; i++) {
            try {
                naehrstoffarr[i] = Integer.parseInt(farben[i]);
            } catch (NumberFormatException e) {
                LOG.debug("An der Position "+i+" wurde keine Zahl gefunden.");
                throw new KeineZahlException("An der Position "+i+" wurde keine Zahl gefunden.");
            }
            if (naehrstoffarr[i] < 0)
                throw new ParameterFalschException("Ungueltige Anzahl von Naehrstoffen.");
            if (naehrstoffarr[i] > 0) {
                if (i == spielerin.getFarbe()) {
                    throw new EigeneFarbeDarfNichtGegessenWerdenException();
                }
                anzahlVerschiedeneFarben++;
                anzahlNaehrstoffe += naehrstoffarr[i];
            }
        }
        // Auswerten:
        // Mit Ersatzkost (Gen 6) darf eine Farbe fehlen, wenn dafuer
        // ein Stueck mehr gefressen wird
        boolean benutztErsatzkost = false;
        // Am Ende ist abzaehlen, ob es zuviel ist
        boolean frisstZuviel = false;
        // The number of kinds needed depends only on the player count. Too many kinds is checked
        // against this unreduced value, so parasitism and gene 12 do not allow eating more kinds.
        int noetigeAnzahlVerschiedeneNaehrstoffe = Konstanten.anzahlVerschiedeneNaehrstoffe(spiel.getAnzahlSpielerinnen());
        // Zu viele Naehrstoffarten sind zu viel gefressen
        if (anzahlVerschiedeneFarben > noetigeAnzahlVerschiedeneNaehrstoffe) {
            frisstZuviel = true;
        }
        // Parasitismus und Gen 12 verringern die noetigen Arten:
        if (spielerin.getParasitismus() != -1)
            noetigeAnzahlVerschiedeneNaehrstoffe--;
        // Each of parasitism and gene 12 lowers the needed kinds by one; with both, a need of 3
        // kinds drops to 1.
        if (spielerin.hatGen(12))
            noetigeAnzahlVerschiedeneNaehrstoffe--;

        // Too few kinds means starving, unless gene 6 applies: with exactly one kind missing,
        // ersatzkost may still make this a meal if one extra piece is eaten.
        if (anzahlVerschiedeneFarben < noetigeAnzahlVerschiedeneNaehrstoffe) {
            hungert = true;
            // Wenn genau eine Art fehlt und Ersatzkost vorhanden ist
            if (spielerin.hatGen(6) && anzahlVerschiedeneFarben == noetigeAnzahlVerschiedeneNaehrstoffe - 1) {
                benutztErsatzkost = true;
            }
        }
        // Nun zu den Anzahlen von Naehrstoffen, die gebraucht werden:
        int noetigeAnzahlNaehrstoffe = Konstanten.anzahlZuFressendeNaehrstoffe(spiel.getAnzahlSpielerinnen());
        // Zuviel?
        if (anzahlNaehrstoffe > noetigeAnzahlNaehrstoffe) {
            if (!benutztErsatzkost || anzahlNaehrstoffe != noetigeAnzahlNaehrstoffe+1) {
                frisstZuviel = true;
            }
        }
        // Beachten der Gene:
        if (spielerin.getParasitismus() != -1)
            noetigeAnzahlNaehrstoffe--;
        // Gene 12 and parasitism each lower the needed pieces by one, just as for the kinds.
        if (spielerin.hatGen(12))
        {
          noetigeAnzahlNaehrstoffe--;
        }
        // Zuwenig?
        if (anzahlNaehrstoffe < noetigeAnzahlNaehrstoffe) {
            hungert = true;
        } else if (benutztErsatzkost && anzahlNaehrstoffe == noetigeAnzahlNaehrstoffe+1) {
            hungert = false;
        }

        // Eating too much is only an error without ersatzkost; with ersatzkost active the total
        // was already restricted above.
        if (frisstZuviel && !benutztErsatzkost) {
            throw new DarfNichtZuvielFressenException();
        }

        // Nun noch prüfen, ob die Naehrstoffe ueberhaupt auf dem Feld liegen.
        // Wenn nicht, wird gehungert.
        Position p = spielfeld.amoebenPosition(spielerin.getFarbe(), amoebenNummer);
        if (!spielfeld.pruefeAnzahlNaehrstoffe(p.getX(), p.getY(), naehrstoffarr)) {
            // Hungern erzwingen
            hungert = true;
        }

        // Beachten des Positionshungers
        if (hungert) {
            // Hungern ist nur erlaubt, wenn sie hungern muss
            if (!spiel.mussHungern(spielerin.getFarbe(), amoebenNummer)) {
                throw new DarfNichtHungernException();
            }
            // A parasitism marked for this turn is reported to the player as code 23 without
            // throwing; the hunger path does not reset the parasitism value.
            if (spielerin.getParasitismus() != -1) {
                spielerin.send(Konstanten.fehlerMeldung(23, "PARASITISMUS kann nicht angewendet werden, wenn du nichts frisst."));
            }
        }

        // Nun sind alle Tests bestanden
        String hungerString = "0";
        for (int i=1; i<spiel.getAnzahlSpielerinnen(); i++) {
            hungerString += ":0";
        }
        // A starving amoeba is broadcast as eating nothing and receives a damage point.
        if (hungert) {
            spiel.sendAll("FRESSEN "+spielerin.getFarbe()+" "+amoebenNummer+" "+hungerString);
            spiel.incSchadenspunkte(spielerin.getFarbe(),amoebenNummer);
        } else {
            // A successful meal removes exactly the listed nutrients from the amoeba's field.
            spielfeld.entferneNaehrstoffe(p.getX(), p.getY(), naehrstoffarr);
            // Bei Parasitismus den Parasitierten bezahlen
            if (spielerin.getParasitismus() != -1) {
                try
                {
                    // The parasitized player pays one biopoint; if that fails, the meal still
                    // happens and only that payment is skipped.
                    spiel.getSpielerin(spielerin.getParasitismus()).decBiopunkte(1);
                } catch (NichtGenuegendBiopunkteException e) {
                }
                spiel.sendAll("PARASITISMUS "+spielerin.getFarbe()+" "+amoebenNummer+" "+spielerin.getParasitismus());
                // Parasitismus zurückstezen
                spielerin.setParasitismus(-1);
            }

            // The broadcast repeats the counts exactly as the client sent them.
            spiel.sendAll("FRESSEN "+spielerin.getFarbe()+" "+amoebenNummer+" "+naehrstoffe);
            // Es ist schön fett geworden. Es gibt zwei Stückchen ;-)
            int anzahl=0;
            try {
                for (int i=0; i<2; i++) {
                  // The amoeba leaves up to two nutrients of its own color on its field; anzahl
                  // counts the pieces actually placed and stops at the first failure, so a failing
                  // second placement gives 1.
                  spielfeld.setzeNaehrstoff(p.getX(),p.getY(),spielerin.getFarbe(), 1);
                  anzahl++;
                }
            } catch (NaehrstoffNichtVorhandenException nnve){}
            
            // The NAEHRSTOFF broadcast reports the count actually placed, which may be below 2.
            spiel.sendAll("NAEHRSTOFF "+spielerin.getFarbe()+" "+anzahl+" "+p.getX()+" "+p.getY());
        }
        // Both the starving and the eating path end the eating step at turn number 12.
        spielerin.setZugAbgabe(12);
    }

    /**
     * Wenn ein UEBERLEBENSKAMPF-Befehl reinkommt.<BR>
     * Das uebliche Geplaenkel: Wenn fehlgeschlagen, entsprechende Exception werfen<BR>
     * Ansonsten das uekelige Chaos befehlen, das sich "spielerin.setZugAbgabe" nennt.<br>
     * ;-)
     */
    private void befehlUeberlebenskampfBearbeiten() throws ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException, SpielerinNichtAmZugException, UngueltigerAngriffException, NichtGenuegendBiopunkteException, GenNichtImBesitzException, AmoebeNichtVorhandenException, AmoebeNichtAmZugException
    {
        String nachrichtString;
        // Amoebennummer + fremde Farbe + fremde Amoebennummer
        try {
            // The remainder holds own amoeba number, attacked color and attacked amoeba, for
            // example "1 2 0".
            nachrichtString = nachVorver.holeString("UEBERLEBENSKAMPF");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer das Fressen mit Genen.");
            return;
        }
        // Attacks belong to the eating step and need turn number 11 and gene 13 or 18.
        if (spielerin.getZugAbgabe() != 11) {
            throw new SpielerinNichtAmZugException("Du darfst jetzt gerade nicht fressen.");
        }

        // Nun unabhaengig vom Zug:
        if (!spielerin.hatGen(13) && !spielerin.hatGen(18))
            throw new GenNichtImBesitzException("Du hast kein Gen, das dich zur Kampfamoebe macht.");

        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 3) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try
        {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          LOG.debug("Amoebennummer war keine Zahl.");
          throw new KeineZahlException("Amoebennummer war keine Zahl.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            LOG.debug("Amoebennummer ist ungueltig.");
            throw new ParameterFalschException("Amoebennummer ist ungueltig.");
        }
        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        int fremdeAmoebenFarbe, fremdeAmoebenNummer;
        try
        {
          fremdeAmoebenFarbe = Integer.parseInt(sarr[1]);
          fremdeAmoebenNummer = Integer.parseInt(sarr[2]);
        }
        catch (NumberFormatException e)
        {
          throw new KeineZahlException("Amoebenfarbe oder -nummer sind ungueltig.");
        }
        if (!Amoebe.pruefeAmoebenNummer(fremdeAmoebenNummer)) {
            LOG.debug("Amoebennummer ist ungueltig.");
            throw new ParameterFalschException("Amoebennummer ist ungueltig.");
        }

        // Auf dem Spielfeldchen der eigenen Amoebe muss die fremde Amoebe stehen
        if (!spiel.gueltigeFarbe(fremdeAmoebenFarbe)) {
            throw new ParameterFalschException("Gegnerische Farbe ungueltig.");
        } else if (fremdeAmoebenFarbe == spielerin.getFarbe() && fremdeAmoebenNummer == amoebenNummer) {
            throw new UngueltigerAngriffException("Du kannst doch nicht dich selbst auffressen.");
        }
        Spielerin fremdeSpielerin = spiel.getSpielerin(fremdeAmoebenFarbe);
        // Both amoebas must stand on the same field, compared with equals on their positions.
        if (!spielfeld.amoebenPosition(fremdeAmoebenFarbe, fremdeAmoebenNummer).equals(spielfeld.amoebenPosition(spielerin.getFarbe(), amoebenNummer))) {
            throw new AmoebeNichtVorhandenException("Die Amoebe steht da nicht.");
        } else if (!spiel.mussHungern(spielerin.getFarbe(), amoebenNummer)) {
            throw new UngueltigerAngriffException();
        }

        // Wenn Gen 19, dann ist Abbruch
        if (fremdeSpielerin.hatGen(19)) {
            LOG.debug("Ungueltiger Angriff auf die Amoebe "+fremdeAmoebenFarbe+" "+fremdeAmoebenNummer);
            throw new UngueltigerAngriffException("Die angegriffene Amoebe hat das Gen "+GenMenge.getGen(19).getName());
        }

        // Nun haben wir alles beisammen. Sind Biopunkte genug vorhanden?
        try {
            // The one-point fee is charged once every check has passed.
            spielerin.decBiopunkte(1);
        } catch (NichtGenuegendBiopunkteException e) {
            // Ok. Dann kann nix gefressen werden
            throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
        }

        // The target dies at once without gene 4 or 5, or with no biopoints unless it has genes 5
        // and 8. For example, gene 4 only and 0 points means death, while genes 5 and 8 with 0
        // points still lead to a defence.
        boolean hatKeineSchutzGene = (!fremdeSpielerin.hatGen(4) && !fremdeSpielerin.hatGen(5));

        boolean hatKeineBiopunkte = (fremdeSpielerin.getBiopunkte() == 0);
        // Mit Gen 8 kostet die Flucht keine Biopunkte
        boolean hatFluchtMussAberNichtFuerFluchtBezahlen = fremdeSpielerin.hatGen(5) && fremdeSpielerin.hatGen(8);

        // The attack is announced to all players before its outcome is known.
        spiel.sendAll("AMOEBE_ANGEGRIFFEN "+fremdeAmoebenFarbe+" "+fremdeAmoebenNummer+" "+spielerin.getFarbe()+" "+amoebenNummer);

        // Ohne Schutzgene, oder ohne Biopunkte und ohne kostenlose Flucht,
        // wird die angegriffene Amoebe sofort getoetet
        if (hatKeineSchutzGene || (hatKeineBiopunkte && !hatFluchtMussAberNichtFuerFluchtBezahlen)) {
            // After a direct kill the attacker's eating step ends immediately at turn number 12.
            spiel.amoebeToeten(fremdeSpielerin.getFarbe(), fremdeAmoebenNummer, true, 1);
            spielerin.setZugAbgabe(12);
            return;
        }

        // Im Fall, dass der Gegnerin zu langsam ist, ein weiterer Timeout-Termin
        spielerin.incTimeoutMilliseconds();

        // Ansonsten wird die gegnerische Amoebe beschuetzt
        // lasse von der Gegnerin beschuetzen
        fremdeSpielerin.abwehr(fremdeAmoebenNummer,spielerin.getFarbe(),amoebenNummer);

        spielerin.setZugAbgabe(12);
    }

    /**
     * Wenn ein KEINE_VERTEIDIGUNG-Befehl ankommt. Die Spielerin muss an sich noch nicht verteidigen
     */
    private void befehlKeineVerteidigungBearbeiten() throws GenNichtImBesitzException, KeineZahlException, SpielerinNichtAmZugException, ParameterAnzahlFalschException, SchonVerteidigtException, AmoebeNichtAmZugException {
        String nachrichtString;
        // Amoebennummer mitschicken
        try {
            // The remainder is the own amoeba number only.
            nachrichtString = nachVorver.holeString("KEINE_VERTEIDIGUNG");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer die Verteidigung.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 9) {
            throw new SpielerinNichtAmZugException("Du darfst Dich jetzt nicht verteidigen.");
        }
        // Nun unabhaengig vom Zug:
        if (!spielerin.hatGen(4)) {
            throw new GenNichtImBesitzException();
        }

        if (spielerin.isVerteidigt()) {
            throw new SchonVerteidigtException();
        }

        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 1) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try
        {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          throw new KeineZahlException("Die Amoebennummer war keine Zahl.");
        }
        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
          throw new AmoebeNichtAmZugException();
        }

        // Kann sie Flucht?
        if (spielerin.hatGen(5))
        {
          if (spielerin.getGeflohen() == 2) // Natuerlich nicht, wenn sie schon geflohen war
          {
            spielerin.setZugAbgabe(10); // wird gefressen
          }
          else
          {
            spielerin.setTimeoutMilliseconds();
          }
        }
        else
        {
          spielerin.setZugAbgabe(10); // wird gefressen
        }
    }

    /** Wenn ein VERTEIDIGUNG-Befehl reinkommt. Das uebliche Geplaenkel: Wenn fehlgeschlagen, entsprechende
     * Exception werfen<BR>
     * Ansonsten das uekelige Chaos befehlen, das sich "spielerin.setZugAbgabe" nennt. ;-)
     */
    private void befehlVerteidigungBearbeiten() throws NichtGenuegendBiopunkteException, GenNichtImBesitzException, KeineZahlException, SpielerinNichtAmZugException, SchonVerteidigtException, ParameterAnzahlFalschException, AmoebeNichtAmZugException {
        String nachrichtString;
        // Amoebennummer mitschicken
        try {
            // Like KEINE_VERTEIDIGUNG, the remainder is the own amoeba number only.
            nachrichtString = nachVorver.holeString("VERTEIDIGUNG");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer die Verteidigung.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 9) {
            throw new SpielerinNichtAmZugException("Du darfst Dich jetzt nicht verteidigen.");
        }
        // Nun unabhaengig vom Zug:
        if (!spielerin.hatGen(4)) {
            throw new GenNichtImBesitzException();
        }

        if (spielerin.isVerteidigt()) {
            throw new SchonVerteidigtException();
        }

        String[] sarr = nachrichtString.split(" ");

        if (sarr.length != 1) {
            throw new ParameterAnzahlFalschException();
        }
        int amoebenNummer;
        try
        {
          amoebenNummer = Integer.parseInt(sarr[0]);
        }
        catch(NumberFormatException nfe)
        {
          throw new KeineZahlException("Die Amoebennummer war keine Zahl.");
        }
        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
          throw new AmoebeNichtAmZugException();
        }

         // Nach einer ersten Flucht ist keine weitere mehr moeglich
         if (spielerin.getGeflohen() == 1) spielerin.setGeflohen(2);
         // Nun sind alle Tests bestanden
         // Erst die Biopunkte abziehen
         try {
           // The one-point fee is charged before any die is rolled.
           spielerin.decBiopunkte(1);
         } catch (NichtGenuegendBiopunkteException e) {
           throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
         }
         // Nun wird der Wert verglichen
         int angegriffene=0;
         int angreiferin=0;
         while (angegriffene == angreiferin) {
           angegriffene = Spiel.wuerfeln();
           angreiferin = Spiel.wuerfeln();
         }
         // Mit Gen 16 darf die Verliererin den Wurf wiederholen lassen
         if ((angegriffene < angreiferin && spielerin.hatGen(16) ||
             (angegriffene > angreiferin && spiel.getSpielerin(spielerin.getGegnerinFarbe()).hatGen(16))))
         {
           // Wiederholen
           angreiferin=0;
           angegriffene=0;
           while (angegriffene == angreiferin) {
             angegriffene = Spiel.wuerfeln();
             angreiferin = Spiel.wuerfeln();
           }
         }
         // A higher value for the defender marks the defence as successful.
         if (angegriffene > angreiferin) spielerin.setVerteidigungErfolgreich();
         // Flight is offered after a lost duel if the player owns gene 5 and the flight value is
         // not 2; ZUG_ABWEHR with 0 means flight only. In every other case the defence ends with
         // turn number 10.
         boolean darfFliehen = spielerin.hatGen(5) && angegriffene < angreiferin && spielerin.getGeflohen() != 2;
         if (darfFliehen)
         {
           send("ZUG_ABWEHR "+amoebenNummer+" "+spielerin.getGegnerinFarbe()+" "+spielerin.getGegnerinAmoebe()+" 0");
           // Timeouter wieder starten
           spielerin.setTimeoutMilliseconds();
         } else
         {
           spielerin.setZugAbgabe(10);
         }
    }

    /**
     * Wenn ein DEFEKT_AUSGLEICHEN-Befehl reinkommt. Das uebliche Geplaenkel.
     */
    private void befehlDefektAusgleichenBearbeiten() throws ParameterFalschException, SpielerinNichtAmZugException, GenNichtImBesitzException, NichtGenuegendBiopunkteException, DoppeltAbgebenGehtNichtException, KeineZahlException
    {
        String nachrichtString;
        try {
            // The remainder lists the genes to give up, separated by spaces; it may be empty.
            nachrichtString = nachVorver.holeString("DEFEKT_AUSGLEICHEN");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer die Ozonempfindlichkeitsberechnung.");
            return;
        }
        // Compensating a defect is only allowed at turn number 13; success moves the player to 14.
        if (spielerin.getZugAbgabe() != 13) {
            throw new SpielerinNichtAmZugException("Du brauchst gerade gar keine Gendefekte ausgleichen.");
        }

        // Die abzugebenden Gene
        String[] gene = nachrichtString.split(" ");
        // Der Fehlbetrag aus Empfindlichkeit und Ozonschicht wird durch abgegebene Gene
        // verringert; der Rest wird mit Biopunkten bezahlt.
        int empfindlichkeit = spielerin.getEmpfindlichkeit();
        // The shortfall is sensitivity minus ozone thickness. For example, sensitivity 7 and ozone
        // 4 give 3; giving up a gene worth 2 leaves 1 biopoint to pay.
        int diffbiopunkte = empfindlichkeit - spiel.getGueltigeUmweltkarte().getOzonschichtdicke();
        // The array is indexed by gene number and marks each gene given up, so the same gene
        // cannot be listed twice.
        boolean[] abgeben = new boolean[20];
        for (int i=0; i<abgeben.length; i++) {
            abgeben[i] = false;
        }
        // For an empty remainder split returns one empty part, so the length check keeps parsing
        // from running and nothing is given up.
        if (nachrichtString.length() > 0 && gene.length > 0) {
            for (int i=0; i<gene.length; i++) {
                int genNummer;
                try {
                    genNummer = Integer.parseInt(gene[i]);
                } catch (NumberFormatException e) {
                    throw new KeineZahlException("Gennummer war keine Zahl: '"+gene[i]+"'.");
                }
                if (!Gen.pruefeGenNummer(genNummer)) {
                    throw new ParameterFalschException("Nummer des Genes ist ungueltig.");
                }
                if (!spielerin.hatGen(genNummer)) {
                    throw new GenNichtImBesitzException("Du besitzt das Gen mit der Nummer "+genNummer+" nicht.");
                }
                if (abgeben[genNummer]) {
                    throw new DoppeltAbgebenGehtNichtException();
                }
                abgeben[genNummer] = true;
                diffbiopunkte -= GenMenge.getGen(genNummer).getEmpfAbgabeWert();
            }
        }
        // Only a positive rest is paid; a rest of 0 or below costs nothing. Genes are not removed
        // until after the payment, so a failed payment leaves them all in place.
        if (diffbiopunkte > 0) {
            try {
                spielerin.decBiopunkte(diffbiopunkte);
            } catch (NichtGenuegendBiopunkteException ngbe) {
                throw new NichtGenuegendBiopunkteException("Du musst (mehr) Gene abgeben, da deine Biopunkte nicht ausreichen.");
            }
        }
        // split always yields at least one part, so this broadcast is sent even when no gene is
        // given, then without ABGEBEN lines.
        if (gene.length > 0)
        {
          StringBuffer abgebenStr=new StringBuffer();
          for (int i=0; i<abgeben.length; i++) {
              if (abgeben[i]) {
                  spielerin.entferneGen(i);
                  abgebenStr.append("ABGEBEN"+" "+i+"\n");
              }
          }
          spiel.sendAll("DEFEKT_AUSGLEICHEN "+spielerin.getFarbe()+"\n"+abgebenStr.toString()+"DEFEKT_AUSGLEICHEN_ENDE"+" "+spielerin.getFarbe());
        }
        // The turn number becomes 14 whether or not genes were given up.
        spielerin.setZugAbgabe(14);
    }

    /** Wenn ein GEN_KAUFEN-Befehl reinkommt.
     * Das uebliche Geplaenkel: Wenn fehlgeschlagen, entsprechende Exception werfen<BR>
     * Ansonsten das uekelige Chaos befehlen, das sich "spielerin.setZugAbgabe" nennt. ;-)
     */
    private void befehlGenKaufenBearbeiten() throws SpielerinNichtAmZugException, FalschesDatumException, KeineZahlException, GenNichtMehrVorhandenException, DoppeltKaufenGehtNichtException, ParameterFalschException, NichtGenuegendBiopunkteException, GenNichtImBesitzException, ParameterAnzahlFalschException, GenMussAngegebenWerdenException
    {
        try {
            // Only the command word is consumed here; the GEN lines and the end marker are read in
            // the loop and the step that follows it.
            nachVorver.akzeptiereNachricht("GEN_KAUFEN");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die fuer das Kaufen von Genen.");
            return;
        }
        // Buying genes is only allowed at turn number 17; success moves the player to 18.
        if (spielerin.getZugAbgabe() != 17) {
            throw new SpielerinNichtAmZugException("Du darfst jetzt gerade keine Gene kaufen.");
        }
        // Je Zeile: Gennummer und optional das abzugebende Gen
        Vector kaufen = new Vector();
        String[] nachrichtString;
        // The loop only peeks with holeTeilnachricht and then consumes one GEN line per pass with
        // holeString("GEN"). The end marker is consumed separately below, so it must not be taken
        // inside the loop. A connection gone before it marks the player lost.
        String teilnachricht;
        while (!"GEN_KAUFEN_ENDE".equals(teilnachricht = nachVorver.holeTeilnachricht())) {
            if (teilnachricht == null) {
                spielerin.setLost();
                return;
            }
            // Each GEN line holds one or two numbers, for example "19 5"; more than two are
            // refused.
            nachrichtString = nachVorver.holeString("GEN").split(" ");
            if (nachrichtString.length > 2) {
                throw new ParameterAnzahlFalschException();
            }
            Integer[] kaufenNummer = new Integer[2];
            try {
              kaufenNummer[0] = new Integer(nachrichtString[0]);
              if (nachrichtString.length == 1) {
                  // A missing second number is stored as null, which the gene 19 case below treats
                  // as not named.
                  kaufenNummer[1] = null;
              } else {
                  kaufenNummer[1] = new Integer(nachrichtString[1]);
              }
              kaufen.add(kaufenNummer);
            } catch (NumberFormatException e) {
              throw new KeineZahlException("Nummer des Genes war keine Zahl.");
            }
        }
        try {
            nachVorver.akzeptiereNachricht("GEN_KAUFEN_ENDE");
        } catch (FalschesDatumException e) {
            LOG.error("Seltsam. Ich hab' die Nachricht doch schon gesehen?!");
            return;
        }
        // Nun die Fehlerbehandlung
        boolean[] echtKaufen = new boolean[20];
        boolean[] abgeben    = new boolean[20];
        Arrays.fill(echtKaufen, false);
        Arrays.fill(abgeben, false);
        int genNummer, kosten=0;
        
        for (int i=0; i<kaufen.size(); i++) {
            genNummer = ((Integer[])kaufen.elementAt(i))[0].intValue();
            // Ist das Gen gueltig und noch zu haben?
            if (!Gen.pruefeGenNummer(genNummer)) {
                throw new ParameterFalschException("Gennummer ist ungueltig.");
            } else if (!spiel.genNochVorhanden(genNummer)) {
                throw new GenNichtMehrVorhandenException();
            } else if (echtKaufen[genNummer] || spielerin.hatGen(genNummer)) {
                throw new DoppeltKaufenGehtNichtException();
            } else {
                // Genes 1, 3, 4, 5 and 13 cannot be bought while their higher gene is owned (17,
                // 16, 19, 19, 18). Genes 16, 17 and 18 need their lower gene 3, 1 or 13, which is
                // then marked to be given up.
                switch (genNummer) {
                    case 1:
                        if (spielerin.hatGen(17)) throw new DoppeltKaufenGehtNichtException("Du besitzt das dazugehoerige Hoehere Gen.");
                        break;
                    case 3:
                        if (spielerin.hatGen(16)) throw new DoppeltKaufenGehtNichtException("Du besitzt das dazugehoerige Hoehere Gen.");
                        break;
                    case 4:
                        if (spielerin.hatGen(19)) throw new DoppeltKaufenGehtNichtException("Du besitzt das dazugehoerige Hoehere Gen.");
                        break;
                    case 5:
                        if (spielerin.hatGen(19)) throw new DoppeltKaufenGehtNichtException("Du besitzt das dazugehoerige Hoehere Gen.");
                        break;
                    case 13:
                        if (spielerin.hatGen(18)) throw new DoppeltKaufenGehtNichtException("Du besitzt das dazugehoerige Hoehere Gen.");
                        break;
                    case 16:
                        if (!spielerin.hatGen(3)) throw new GenNichtImBesitzException("Du hast das Gen \""+GenMenge.getGen(3).getName()+"\" nicht.");
                        abgeben[3] = true;
                        break;
                    case 17:
                        if (!spielerin.hatGen(1)) throw new GenNichtImBesitzException("Du hast das Gen \""+GenMenge.getGen(1).getName()+"\" nicht.");
                        abgeben[1] = true;
                        break;
                    case 18:
                        if (!spielerin.hatGen(13)) throw new GenNichtImBesitzException("Du hast das Gen \""+GenMenge.getGen(13).getName()+"\" nicht.");
                        abgeben[13] = true;
                        break;
                    case 19:
                        // Bei beiden Vorgaengergenen muss angegeben werden, welches abgegeben wird
                        if (!spielerin.hatGen(4) && !spielerin.hatGen(5)) throw new GenNichtImBesitzException("Du hast weder das Gen \""+GenMenge.getGen(4).getName()+"\", noch das Gen \""+GenMenge.getGen(5).getName()+"\".");
                        // With both genes 4 and 5, the GEN line must name which one to give up;
                        // for example, "19 5" gives up gene 5, while "19" alone is refused.
                        if (spielerin.hatGen(4) && spielerin.hatGen(5)) {
                            Integer abgebenGen = ((Integer[])kaufen.elementAt(i))[1];
                            if (abgebenGen != null && (abgebenGen.intValue() == 4 || abgebenGen.intValue() == 5)) {
                                abgeben[abgebenGen.intValue()] = true;
                            } else {
                                throw new GenMussAngegebenWerdenException("Welches Gen willst du denn abgeben?");
                            }
                        } else {
                            // With only one of genes 4 and 5, that one is marked to be given up
                            // without having to name it.
                            abgeben[4] = spielerin.hatGen(4);
                            abgeben[5] = spielerin.hatGen(5);
                        }
                        break;
                }
                // Nun noch das Preismanagement
                kosten += GenMenge.getGen(genNummer).getPreis();
                if (kosten > spielerin.getBiopunkte()) {
                    throw new NichtGenuegendBiopunkteException();
                }
                echtKaufen[genNummer] = true;
            }
        }

        // Nun wird gekauft
        StringBuffer gekaufteGene = new StringBuffer();
        // Purchases are carried out in gene number order, then the marked lower genes are removed,
        // and finally the total is paid.
        for (int i=0; i<echtKaufen.length; i++) {
            if (echtKaufen[i]) {
                spiel.kaufeGen(spielerin.getFarbe(), i);
                gekaufteGene.append("GEN"+" "+i+"\n");
            }
        }
        for (int i=0; i<abgeben.length; i++) {
            if (abgeben[i]) {
                spielerin.entferneGen(i);
                gekaufteGene.append("ABGEBEN"+" "+i+"\n");
            }
        }
        // The total was already compared with the biopoints during checking, so this payment is
        // not expected to fail; a failure is only logged.
        try {
            spielerin.decBiopunkte(kosten);
        } catch (NichtGenuegendBiopunkteException e) {
            LOG.error("Falsch gerechnet? Kann nicht sein!");
        }
        // The broadcast lists one GEN line per bought gene and one ABGEBEN line per removed gene
        // between the start and end markers.
        spiel.sendAll("GEN_KAUFEN "+spielerin.getFarbe()+"\n"+gekaufteGene.toString()+"GEN_KAUFEN_ENDE"+" "+spielerin.getFarbe());
        spielerin.setZugAbgabe(18);
    }

    /**
     * Wenn ein PARASITISMUS-Befehl reinkommt
     */
    private void befehlParasitismusBearbeiten() throws SpielerinNichtAmZugException, ParameterAnzahlFalschException, GenNichtImBesitzException, KeineZahlException, ParameterFalschException, AmoebeNichtAmZugException, AmoebeNichtVorhandenException, NichtGenuegendBiopunkteException
    {
        String[] nachrichtString;
        try {
            // The remainder holds own amoeba number and the color to parasitize, for example "1
            // 2".
            nachrichtString = nachVorver.holeString("PARASITISMUS").split(" ");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Parasitism belongs to the eating step and needs turn number 11 and gene 14.
        if (spielerin.getZugAbgabe() != 11) {
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");
        } // Nun unabhaengig vom Zug:
        if (!spielerin.hatGen(14)) {
            throw new GenNichtImBesitzException();
        }

        if (nachrichtString.length !=2) {
            throw new ParameterAnzahlFalschException();
        }

        int amoebenNummer, gegenFarbe;
        try
        {
            amoebenNummer = Integer.parseInt(nachrichtString[0]);
            gegenFarbe    = Integer.parseInt(nachrichtString[1]);
        }
        catch(NumberFormatException nfe)
        {
            throw new KeineZahlException("Amoebennummer oder Farbe waren keine Zahl.");
        }

        if (!spiel.gueltigeFarbe(gegenFarbe)) {
            throw new ParameterFalschException("Ungueltige gegnerische Farbe.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer)) {
            throw new ParameterFalschException("Ungueltige Amoebennummer");
        }

        if (amoebenNummer != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }

        // The target color needs some amoeba on the field of the player's own amoeba; which of its
        // amoebas does not matter.
        if (!spiel.getSpielerin(gegenFarbe).hatAmoebeAufSpielfeldchen(spielerin.getAmoebe(amoebenNummer).getPosition())) {
            throw new AmoebeNichtVorhandenException("Hier steht keine Amoebe der Farbe "+gegenFarbe+".");
        }

        // Ohne Biopunkte bei der Gegnerin bringt Parasitismus nichts
        if (spiel.getSpielerin(gegenFarbe).getBiopunkte() == 0)
        {
          throw new NichtGenuegendBiopunkteException("Die Gegnerin hat keine Biopunkte mehr");
        }

        // Die Spielerin bekommt nur noch das Parasitismus-Flag gesetzt und
        // ansonsten das uebliche Fressen.
        spielerin.setParasitismus(gegenFarbe);
    }

    /**
     * Wenn ein AGGRESSION-Befehl reinkommt
     */
    private void befehlAggressionBearbeiten() throws SpielerinNichtAmZugException, ParameterAnzahlFalschException, KeineZahlException, ParameterFalschException, AmoebeNichtVorhandenException, NichtGenuegendBiopunkteException
    {
        String[] nachrichtString;
        try {
            // The remainder holds own amoeba number, target color and target amoeba, for example
            // "1 2 3".
            nachrichtString = nachVorver.holeString("AGGRESSION").split(" ");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Aggression is only allowed at turn number 1, and both aggression and refusing it move
        // the player to 2.
        if (spielerin.getZugAbgabe() != 1) {
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");
        }

        if (nachrichtString.length != 3) {
            throw new ParameterAnzahlFalschException();
        }

        int amoebenNummer, gegenFarbe, gegenAmoebe;
        try
        {
            amoebenNummer = Integer.parseInt(nachrichtString[0]);
            gegenFarbe    = Integer.parseInt(nachrichtString[1]);
            gegenAmoebe   = Integer.parseInt(nachrichtString[2]);
        }
        catch(NumberFormatException nfe)
        {
            throw new KeineZahlException("Amoebennummer oder Farbe waren keine Zahl.");
        }

        if (!spiel.gueltigeFarbe(gegenFarbe)) {
            throw new ParameterFalschException("Ungueltige gegnerische Farbe.");
        }
        if (!Amoebe.pruefeAmoebenNummer(amoebenNummer) || !Amoebe.pruefeAmoebenNummer(gegenAmoebe)) {
            throw new ParameterFalschException("Ungueltige Amoebennummer");
        }

        // Unlike parasitism, the specific target amoeba must stand on the attacker's field.
        if (!spiel.getSpielerin(gegenFarbe).hatAmoebeAufSpielfeldchen(spielerin.getAmoebe(amoebenNummer).getPosition(), gegenAmoebe)) {
            throw new AmoebeNichtVorhandenException("Hier steht keine Amoebe der Farbe "+gegenFarbe+" mit der Nummer "+gegenAmoebe);
        }

        // Biopunkt abziehen
        try {
            // The one-point fee is charged before the broadcast, so a player without points cannot
            // announce an attack.
            spielerin.decBiopunkte(1);
        } catch (NichtGenuegendBiopunkteException e) {
            throw new NichtGenuegendBiopunkteException("Das kannst du dir nicht leisten.");
        }

        spiel.sendAll("AGGRESSION "+spielerin.getFarbe()+" "+amoebenNummer+" "+gegenFarbe+" "+gegenAmoebe);

        // A target with gene 19 takes a damage point and amoebeToeten is called with false; any
        // other target is killed with true.
        if (spiel.getSpielerin(gegenFarbe).hatGen(19))
        {
            spiel.incSchadenspunkte(gegenFarbe,gegenAmoebe);
            spiel.amoebeToeten(gegenFarbe, gegenAmoebe, false);
        }
        else
        {
            spiel.amoebeToeten(gegenFarbe, gegenAmoebe, true);
        }
        spielerin.setZugAbgabe(2);
    }

    /**
     * Wenn ein KEINE_AGGRESSION-Befehl reinkommt
     */
    private void befehlKeineAggressionBearbeiten() throws SpielerinNichtAmZugException {
        // KEINE_AGGRESSION has no parameters, so the word alone is consumed.
        try {
            nachVorver.akzeptiereNachricht("KEINE_AGGRESSION");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 1) {
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");
        }
        // Aggression vorbei
        spielerin.setZugAbgabe(2);
    }

    /**
     * Wenn ein KEINE_ZWEITE_BEWEGUNG-Befehl reinkommt
     */
    private void befehlKeineZweiteBewegungBearbeiten() throws SpielerinNichtAmZugException, BewegungMussSeinException, KeineZahlException, AmoebeNichtAmZugException {
        String nachricht;
        try {
            // The remainder is the number of the amoeba whose turn it is.
            nachricht = nachVorver.holeString("KEINE_ZWEITE_BEWEGUNG");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 7) {
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");
        }
        if (!spielerin.isZweitesMalBewegen()) {
            throw new SpielerinNichtAmZugException("Du bewegst dich doch erst das erste Mal.");
        }
        if (spielerin.hatGewuerfelt()) {
            throw new BewegungMussSeinException();
        }
        int amoebe;
        try {
            // The remainder must be a single number; it has to name the amoeba whose turn it is.
            amoebe = Integer.parseInt(nachricht);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Amoebennummer ist keine Zahl.");
        }
        if (amoebe != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        // Aktion vorbei
        spielerin.setZugAbgabe(8);
    }

    /**
     * Wenn ein KEINE_FLUCHT-Befehl reinkommt
     */
    private void befehlKeineFluchtBearbeiten() throws SpielerinNichtAmZugException, GenNichtImBesitzException, SchonGeflohenException, KeineZahlException, AmoebeNichtAmZugException {
        String nachricht;
        try {
            // The remainder is the number of the amoeba whose turn it is.
            nachricht = nachVorver.holeString("KEINE_FLUCHT");
        } catch (FalschesDatumException e) {
            LOG.debug("Seltsam. Die Nachricht ist nicht die erwartete.");
            return;
        }
        // Am Anfang die wichtigsten Voraussetzungen
        if (spielerin.getZugAbgabe() != 9) {
            throw new SpielerinNichtAmZugException("Du bist gar nicht dran.");
        }
        if (!spielerin.hatGen(5)) {
            throw new GenNichtImBesitzException();
        }
        if (spielerin.getGeflohen() == 2) {
            throw new SchonGeflohenException();
        }
        int amoebe;
        try {
            amoebe = Integer.parseInt(nachricht);
        } catch (NumberFormatException e) {
            throw new KeineZahlException("Amoebennummer ist keine Zahl.");
        }
        if (amoebe != spielerin.getAmoebeAmZug()) {
            throw new AmoebeNichtAmZugException();
        }
        // Declining sets the flight value to 2, so no later flight is possible in this defence.
        spielerin.setGeflohen(2);
        // Moeglicherweise ist die Verteidigung noch frei
        if (spielerin.hatGen(4)) {
          if (spielerin.isVerteidigt())
          {
            spielerin.setZugAbgabe(10);
          }
          else
          {
            spielerin.setTimeoutMilliseconds();
          }
          return;
        }
        // Aktion vorbei
        spielerin.setZugAbgabe(10);
    }

    /**
     * Bearbeitet einen GEN_ANZAHL-Befehl
     */
    private void befehlGenAnzahlBearbeiten() throws FalschesDatumException, ParameterFalschException
    {
        // A failed read here leaves the method with FalschesDatumException, which the dispatcher
        // reports as code 22.
        int genNummer = nachVorver.holeInteger("GEN_ANZAHL");
        if (!Gen.pruefeGenNummer(genNummer)) {
            throw new ParameterFalschException("Ungueltige Gennummer");
        }
        // The card count depends on the number of players, so the same gene can report different
        // counts in different games.
        send ("GEN_ANZAHL "+genNummer+" "+GenMenge.getGen(genNummer).getKartenanzahl(spiel.getAnzahlSpielerinnen()));
    }

    /** Schicke einen String an den Spielerin-Socket
     *
     * @param s Der zu sendende String
     * @see valnerel.server.Spielerin#send(String)
     */
    private void send(String s)
    {
        // Replies sent through this method reach only this player's connection; broadcasts use
        // spiel.sendAll instead.
        spielerin.send(s);
    }
}
