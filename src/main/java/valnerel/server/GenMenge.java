/*
 * Builds a fixed table of twenty Gen objects once, in a static initializer that runs when the
 * class is first used, and hands them out by index through getGen. Each entry sets price, mutation
 * sensitivity, name, card counts for three and four players, effect text and whether it is a
 * higher gene. All but one entry reuse the sensitivity as the hand-in value. The array is assigned
 * only in this initializer and is shared by every caller.
 */
package valnerel.server;

/**
 * Enthaelt die Daten aller Gene.
 */
public class GenMenge {
    
    /**
     * Indexed by gene number 0 to 19, the same range that Gen.pruefeGenNummer accepts before it
     * also consults Konstanten.GEN_GUELTIGKEIT.
     */
    private static Gen[] gene;

    static {
	// Size 20 matches the bound nummer < 20 in Gen.pruefeGenNummer; every slot from 0 to 19 is
	// filled below, so getGen returns no null for an index in that range.
	gene = new Gen[20];
	// With the seven-argument constructor the second number serves as both mutation sensitivity
	// and hand-in value, as the trailing note says: INTELLIGENZ costs 2 BP, has sensitivity 3 and
	// hand-in value 3, and has 1 card with three players and 2 with four.
	gene[0] = new Gen(
                    2, 3, //empfAbgabeWert zweimal
                    "INTELLIGENZ", 1, 2,
                    "In der Ursuppe leider wirkungslos. Hilft aber beim Fortschritt.",
                    false);
        
                // Price 3, sensitivity 2, and 2 cards for either player count, so
                // getKartenanzahl(3) and getKartenanzahl(4) both return 2.
                gene[1] = new Gen(
                    3, 2, //empfAbgabeWert zweimal
                    "BEWEGUNG1", 2, 2,
                    "In Phase 1 kann beim Bewegen statt mit 1 Wuerfel mit 2 Wuerfeln"
                    + " gewuerfelt werden und dann eine von beiden Richtungen gewaehlt"
                    + " werden. Die Bewegungskosten aendern sich nicht.",
                    false);
        
                // A single card whether three or four players take part.
                gene[2] = new Gen(
                    3, 3, //empfAbgabeWert zweimal
                    "SPOREN", 1, 1,
                    "Bei der Zellteilung in Phase 4 duerfen neue Amoeben auf beliebige"
                    + " Felder ohne eigene Amoebe gesetzt werden.",
                    false);
        
                // Price 4, sensitivity 3; the card count grows from 1 to 2 with four players.
                gene[3] = new Gen(
                    4, 3, //empfAbgabeWert zweimal
                    "GESCHWINDIGKEIT", 1, 2,
                    "In Phase 1 darf sich jede Amoebe statt einmal auch 2 Mal bewegen."
                    + " Die zweite Bewegung beginnt dort, wo die erste geendet hatte. "
                    + "Fuer sie wird eine neue Richtung bestimmt. Ein zweites mal "
                    + "Treiben ist nicht moeglich. Ebensowenig das Mischen von Treiben "
                    + "und Bewegung. Fuer das zweite Bewegen sind keine zusaetzlichen BP"
                    + " zu zahlen. Gefressen wird nur ein Mal auf dem Endfeld.",
                    false);
        
                // VERTEIDIGUNG and the following FLUCHT both cost 4 and have sensitivity 4; they
                // differ in that FLUCHT has 2 cards with four players.
                gene[4] = new Gen(
                    4, 4, //empfAbgabeWert zweimal
                    "VERTEIDIGUNG", 1, 1,
                    "Angriffe durch UEBERLEBENSKAMPF oder AGGRESSION koennen gegen "
                    + "Zahlung von 1BP in einen Kampf verwandelt werden: Angreiferin"
                    + " und Verteidigerin wuerfeln. Die hoehere Zahl gewinnt, bei "
                    + "Gleichstand wird nocheinmal gewuerfelt. Gewinnt die Angreiferin"
                    + ", so verspeist sie die Verteidigerin. Gewinnt die Verteidigerin"
                    + ", so ueberlebt sie und die Angreiferin hungert. Hat eine Spielerin"
                    + " FLUCHT und VERTEIDIGUNG, so kann sie beide bei einem Angriff in "
                    + "beliebiger Reihenfolge einsetzen, aber nur je einmal.",
                    false);
        
                gene[5] = new Gen(
                    4, 4, //empfAbgabeWert zweimal
                    "FLUCHT", 1, 2,
                    "Amoeben koennen versuchen, einem Angriff durch UEBERLEBENSKAMPF "
                    + "oder AGGRESSION mit einer Bewegung ausser der Reihe auszuweichen"
                    + ". Diese Bewegung kostet ein BP. Auf der Flucht kann die Amoebe "
                    + "alle ihre Gene (BEWEGUNG 1/2, GESCHWINDIGKEIT, STROMLINIENFORM"
                    + ", TENTAKEL) einzusetzen. Hat eine Spielerin FLUCHT und "
                    + "VERTEIDIGUNG, so kann sie beide bei einem Angriff in beliebiger"
                    + " Reihenfolge einsetzen, aber nur je einmal.",
                    false);
        
                // Price 4, sensitivity 4, one card for either player count.
                gene[6] = new Gen(
                    4, 4, //empfAbgabeWert zweimal
                    "ERSATZKOST", 1, 1,
                    "In Phase 1 koennen Amoeben sich auch ernaehren, indem sie eine "
                    + "beliebige fremde Farbe weniger essen, dafuer insgesamt 1 "
                    + "Naehrstoff mehr: d.h. bei 4 Spielerinnen frisst die Amoebe "
                    + "statt drei verschiedener Farben (1:1:1) nur noch zwei Farben - "
                    + "(2:2:0) oder (3:1:0). Bei 3 Spielerinnen frisst eine Amoebe "
                    + "(4:0)-Naehrstoffe statt (2:1). Die Ausscheidung bleibt bei 2 "
                    + "Naehrstoffen.",
                    false);
        
                // The only entry using the eight-argument constructor: price 5, mutation
                // sensitivity -2 and hand-in value 4, so getEmpfindlichkeit returns -2 while
                // getEmpfAbgabeWert returns 4. The \\n sequences in this text hold a backslash
                // followed by n, not line breaks.
                gene[7] = new Gen(
                    5, -2, 4,
                    "STRAHLENSCHUTZ", 1, 2,
                    "Schuetzt in Phase 2 doppelt gegen Genschaden: \\n 1. Durch seine "
                    + "negative (Mutations-) Empfindlichkeit. \\n 2. Zusaetzlich "
                    + "zahlt der STRAHLENSCHUTZ im Fall von Gendefekten eine "
                    + "Differenz von 4 ab, wenn er abgegeben wird. Fuer die "
                    + "Fortschrittsberechnung zaehlt der Strahlenschutz nicht als Gen.",
                    false);
        
                // Price 5, sensitivity 4, one card in both game sizes.
                gene[8] = new Gen(
                    5, 4, //empfAbgabeWert zweimal
                    "STROMLINIENFORM", 1, 1,
                    "Bewegungen (Zappeln, auch mit FLUCHT, BEWEGUNG1 und BEWEGUNG2)"
                    + " kosten keine BP mehr.",
                    false);
        
                // Price 5, sensitivity 4; 1 card with three players, 2 with four.
                gene[9] = new Gen(
                    5, 4, //empfAbgabeWert zweimal
                    "TENTAKEL", 1, 2,
                    "Werden Amoeben versetzt (durch Treiben, Bewegen oder FLUCHT), "
                    + "so koennen sie aus dem Feld, aus dem sie kommen, gratis bis "
                    + "zu 3 Naehrstoffe (bei 3 Spielerinnen nur 2) mitnehmen.",
                    false);
        
                // Like STRAHLENSCHUTZ, this text carries backslash-n pairs rather than real line
                // breaks.
                gene[10] = new Gen(
                    5, 4, //empfAbgabeWert zweimal
                    "KLAMMERN", 1, 1,
                    "Hat zwei Funktionen. Beide sind kostenlos: \\n1. In Phase 1 "
                    + "kann statt treiben oder bewegen auch in einem Feld stehen"
                    + "geblieben werden. \\n 2. Verlaesst eine gegnerisch eAmoebe das "
                    + "Feld einer eigenen  Amoebe, so kann sich diese eigene Amoebe "
                    + "festklammern und mitbewegen. Ob man klammern will, muss erst "
                    + "angesagt werden, nachdem die Richtung der Bewegung feststeht "
                    + "und klar ist, welche Naehrstoffe mit TENTAKEL bewegt werden.",
                    false);
        
                // Price 5 and sensitivity 5, giving the same value to getEmpfAbgabeWert.
                gene[11] = new Gen(
                    5, 5, //empfAbgabeWert zweimal
                    "LEBENSERWARTUNG", 1, 2,
                    "In Phase 5 ereilt jede Amoebe erst mit 3 BP der Tod.",
                    false);
        
                // kartenanzahl3 is 0, so getKartenanzahl(3) returns 0 and the gene has no card in
                // a three-player game; the same holds for PARASITISMUS below.
                gene[12] = new Gen(
                    6, 5, //empfAbgabeWert zweimal
                    "GENUEGSAMKEIT", 0, 1,
                    "In Phase 1 brauchen Amoeben einen Naehrstoff weniger. Welcher "
                    + "Naehrstoff nicht gegessen wird, ist von Fall zu Fall beliebig. "
                    + "Eine Amoebe ohne ERSATZKOST benoetigt durch GENUEGSAMKEIT eine "
                    + "Naehrstoffarbe weniger. Die Ausscheidung bleibt gleich.",
                    false);
        
                // Two cards in both game sizes, one of only two entries with kartenanzahl3 of 2
                // besides BEWEGUNG1.
                gene[13] = new Gen(
                    6, 4, //empfAbgabeWert zweimal
                    "UEBERLEBENSKAMPF", 2, 2,
                    "In Phase 1 darf jede Amoebe, wenn sie hungern muesste, einmal "
                    + "versuchen, eine andere Amoebe auf demselben Feld anzugreifen. "
                    + "Der Angriff kostet 1 BP und gelingt immer, wenn die andere "
                    + "nicht VERTEIDIGUNG, FLUCHT oder PANZERUNG besitzt. Ist der "
                    + "Angriff erfolgreich, wird die angegriffene Amoebe entfernt "
                    + "(verspeist), die Angreiferin hungert nicht. Ferner kommt von "
                    + "jeder Farbe 1 Naehrstoff in das Feld, aber keine weiteren "
                    + "Ausscheidungen der Angreiferin. Ernaehrungsgene muessen nicht"
                    + " eingesetzt werden, um Hunger zu vermeiden. Jede Amoebe hat "
                    + "nur einen Angriffsversuch. Es duerfen auch eigene Amoeben "
                    + "angegriffen werden.",
                    false);
        
                // Price 6, sensitivity 5; 0 cards with three players, 1 with four.
                gene[14] = new Gen(
                    6, 5, //empfAbgabeWert zweimal
                    "PARASITISMUS", 0, 1,
                    "In Phase 1 darf sich jede Amoebe mit 1 Naehrstoff weniger "
                    + "ernaehren, wenn eine fremde Amoebe in dem Feld ist, deren "
                    + "Besitzerin noch BP hat. Die betroffene Besitzerin muss 1 "
                    + "BP an die Bank abgeben. Amoeben ohne BPs koennen nicht "
                    + "angesaugt werden. Gegen PARASITISMUS gibt es keinen Schutz."
                    + " Es muss kein Naehrstoffmangel herrschen. Gibt es mehrere"
                    + " fremde Amoeben, so ist eine auszuwaehlen. Kann nicht "
                    + "angewendet werden, wenn man nicht frisst.",
                    false);
        
                // Price 6, sensitivity 5; card counts 1 and 2.
                gene[15] = new Gen(
                    6, 5, //empfAbgabeWert zweimal
                    "TEILUNGSRATE", 1, 2,
                    "In Phase 4 kostet die neue Amoebe nur noch 4 BP.",
                    false);
        
                // From here to the end the last argument is true, so isHoeheresGen returns true
                // for numbers 16 to 19 and false for 0 to 15; each of these texts names the gene
                // to hand in on purchase.
                gene[16] = new Gen(
                    4, 4, //empfAbgabeWert zweimal
                    "GEN_AUSDAUER", 1, 1,
                    "Wie GESCHWINDIGKEIT. Zusaetzlich hat eine Amoebe bei folgenden "
                    + "Aktionen immer noch einen zweiten Versuch, wenn der erste "
                    + "misslingt: UEBERLEBENSKAMPF, VERTEIDIGUNG, AGGRESSION. "
                    + "Die zweite Aktion kostet nichts extra. Beim Kauf "
                    + "GESCHWINDIGKEIT abgeben.",
                    true);
        
                // Price 5, sensitivity 5; 1 card with three players, 2 with four.
                gene[17] = new Gen(
                    5, 5, //empfAbgabeWert zweimal
                    "BEWEGUNG2", 1, 2,
                    "In Phase 1 kann man beim Bewegen in die gewuenschte Richtung "
                    + "ziehen oder stehen bleiben. Beim Kauf BEWEGUNG1 abgeben.",
                    true);
        
                // Price 5, sensitivity 5, one card for either player count.
                gene[18] = new Gen(
                    5, 5, //empfAbgabeWert zweimal
                    "AGGRESSION", 1, 1,
                    "Wie UEBERLEBENSKAMPF. Zusaetzlich kann in Phase 5 nach allen "
                    + "natuerlichen Todesfaellen eine fremde Amoebe, die bei einer "
                    + "eigenen steht, getoetet werden. Das Toeten kostet die Angreiferin"
                    + " 1 BP. Die tote Amoebe wird durch je zwei Naehrstoffe jeder Farbe"
                    + " ersetzt. Amoeben mit Panzerung erleiden bei einem Angriff nur "
                    + "Schaden. Der Angriff in Phase 5 ist die einzige Faehigkeit, die "
                    + "nur einmal pro Runde gegen 1 Amoebe eingesetzt werden kann. Beim"
                    + " Kauf UEBERLEBENSKAMPF abgeben.",
                    true);
        
                // Price 6 and sensitivity 6, the highest sensitivity in the table.
                gene[19] = new Gen(
                    6, 6, //empfAbgabeWert zweimal
                    "PANZERUNG", 1, 1,
                    "Schuetzt in den Phasen 1 und 5 gegen Angriffe durch gegnerische"
                    + " Amoeben von Spielerinnen, die UEBERLEBENSKAMPF oder AGGRESSION"
                    + " besitzen. In Phase 1 sind gepanzerte Amoeben unangreifbar. Die"
                    + " Verteidigung gegen eine AGGRESSION in Phase 5 klappt mit PANZERUNG"
                    + " immer, kostet aber die Verteidigerin 1 SP; die Amoebe stirbt noch"
                    + ", wenn sie durch den Angriff zuviele SP bekommt. Beim Kauf "
                    + "VERTEIDIGUNG oder FLUCHT abgeben.",
                    true);

    }
    
    /**
     * Returns the shared instance held in the array; an index outside 0 to 19 throws
     * ArrayIndexOutOfBoundsException, so callers can check the number with Gen.pruefeGenNummer
     * first.
     */
    public static Gen getGen(int nummer) {
	return gene[nummer];
    }
    
}
