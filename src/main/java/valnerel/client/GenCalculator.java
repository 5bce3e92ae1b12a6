package valnerel.client;

/**
 * This is a treasure storage for all information about gens.
 * 
 * It enumerates all gens and gives some informations about them.
 * 
 */


public class GenCalculator {

	/** Gene numbers, as in valnerel.server.GenMenge */
	public static final int GEN_BEWEGUNG1 = 1;
	public static final int GEN_FLUCHT = 5;
	public static final int GEN_TENTAKEL = 9;
	public static final int GEN_LEBENSERWARTUNG = 11;
	public static final int GEN_TEILUNGSRATE = 15;
	public static final int GEN_BEWEGUNG2 = 17;

	/**
	 * Returns the number of mutation points you get for this gen
	 * 
	 * @param genNumber Number of the gen
	 * @return MutationPoints of this gen
	 */
	public static int getMutationPointsForGen (int genNumber) {
		// A gene number outside 0..19 matches no case and gives 0.
		int result = 0;
		switch (genNumber) {
			case 0  : result=3;
			break;
			case 1  : result=2;
			break;
			case 2  : result=3;
			break;
			case 3  : result=3;
			break;
			case 4  : result=4;
			break;
			case 5  : result=4;
			break;
			case 6  : result=4;
			break;
			// Gene 7 is the only entry with a negative value, so a sum of mutation points can go
			// down.
			case 7  : result=-2;
			break;
			case 8  : result=4;
			break;
			case 9  : result=4;
			break;
			case 10 : result=4;
			break;
			case 11 : result=5;
			break;
			case 12 : result=5;
			break;
			case 13 : result=4;
			break;
			case 14 : result=5;
			break;
			case 15 : result=5;
			break;
			case 16 : result=4;
			break;
			case 17 : result=5;
			break;
			case 18 : result=5;
			break;
			case 19 : result=6;
			break;
		}
		return result;
	}
	
	/**
	 * Returns the Availability of the given gen
	 * 
	 * @param genNumber Number of the gen
	 * @return Availability of this gen (0 for unknown gens)
	 */
	public static int getAvailabilityOfGen(int genNumber)
	{
		// Every known gene has availability 1 or 2, so a result of 0 always means an unknown
		// number.
		int result=0;
		switch (genNumber) {
			case 0  : result=2;
			break;
			case 1  : result=2;
			break;
			case 2  : result=1;
			break;
			case 3  : result=2;
			break;
			case 4  : result=1;
			break;
			case 5  : result=2;
			break;
			case 6  : result=1;
			break;
			case 7  : result=2;
			break;
			case 8  : result=1;
			break;
			case 9  : result=2;
			break;
			case 10 : result=1;
			break;
			case 11 : result=2;
			break;
			case 12 : result=1;
			break;
			case 13 : result=2;
			break;
			case 14 : result=1;
			break;
			case 15 : result=2;
			break;
			case 16 : result=1;
			break;
			case 17 : result=2;
			break;
			case 18 : result=1;
			break;
			case 19 : result=1;
			break;
		}
		return result;
	}
	
	/**
	 * Retuns the cost for a given gen
	 * 
	 * @param genNumber Number of the gen
	 */
	public static int getCostsOfGen(int genNumber)
	{
		// Unknown gene numbers cost 0; callers that sum costs should check the number is in 0..19
		// first.
		int result=0;
		switch (genNumber) {
			case 0  : result=2;
			break;
			case 1  : result=3;
			break;
			case 2  : result=3;
			break;
			case 3  : result=4;
			break;
			case 4  : result=4;
			break;
			case 5  : result=4;
			break;
			case 6  : result=4;
			break;
			case 7  : result=5;
			break;
			case 8  : result=5;
			break;
			case 9  : result=5;
			break;
			case 10 : result=5;
			break;
			case 11 : result=5;
			break;
			case 12 : result=6;
			break;
			case 13 : result=6;
			break;
			case 14 : result=6;
			break;
			case 15 : result=6;
			break;
			// Costs rise with the gene number up to 15; 16 drops back to 4.
			case 16 : result=4;
			break;
			case 17 : result=5;
			break;
			case 18 : result=5;
			break;
			case 19 : result=6;
			break;
		}
		return result;
	}
}
