/*
 * Chooses a computer opponent's move each turn. chooseMove first fills the shared candidates
 * vector with every legal placement of each piece the player holds, then uses the mode. Mode 2
 * runs tiered tactics built from score tables and trial placements on the board, mode 1 takes the
 * best weighted score, and mode 0 uses one of three random-biased pickers. The filter helpers and
 * pickFallback read candidates, so they only work inside chooseMove after buildCandidates and
 * before the field is reset to null. Trial placements are always undone with clearPair before the
 * next test, so the board is unchanged when a move is returned.
 */
import java.util.Random;
import java.util.Vector;

public final class ComputerPlayer
{

	public static int guard8 = 50727;
	public static int guard9 = 2460;
	public static int guard10 = 9851;
	public static int guard11 = 35967;
	public static int guard12 = 21368;
	public static int guard13 = 31011;
	private static Random rng = new Random();
	private int playerIndex;
	/**
	 * Set by the caller: 2 is tiered tactics, 1 is plain best score, 0 uses strategy; any other
	 * value goes straight to pickFallback.
	 */
	private int mode;
	/**
	 * Fixed once per player at construction; values 0 to 3 select a case in mode 0.
	 */
	private int strategy;
	/**
	 * Legal moves for the turn in progress; it is non-null only while chooseMove runs.
	 */
	private Vector candidates = null;


	public ComputerPlayer(int index, int mode)
	{
		playerIndex = index;
		this.mode = mode;
		
		// Pick a random play style
		strategy = randomInRange(3, 0);
	}


	/**
	 * Returns null only if the guard check fails or no candidate exists; otherwise some tier,
	 * picker or pickFallback supplies a move.
	 */
	public final Candidate chooseMove(HexBoard board)
	{
		if( guard8 != GuardTable.values[8] ) return null;
		// Build list of possible turns
		candidates = buildCandidates(playerIndex, board);
				
		byte winIndex, lowestIndex;
		byte highestIndex, reductionIndex;
		Vector blockSet, growSet, fillSet, thinSet;
		Candidate result = null;

		// Tiers run in order and each runs only while result is still null, so an earlier tier's
		// choice is never replaced. -4 marks "no side found" in every helper index.
		if( mode == 2)
		{
			GameScreen.sortRanking();
			int topPlayer = GameScreen.rankOrder[0];
			byte focusIndex = minIndex( topPlayer );
			lowestIndex = bestLowest();
			highestIndex = bestHighest();
			winIndex = winningSide();

			// From round 10: with roughly even odds, defend my leading side; otherwise thin out
			// the side of the adjacent-ranked rival.
			if( GameScreen.round >= 10 )
			{
				// TIER 1 - Block if my best line needs checking??
				if( winIndex != -4 &&
					rollPercent( 50 ))
				{
					// If the side is already closed, only moves that leave it open afterwards
					// qualify. If it is open, every candidate is scored with winIndex passed on to
					// the scorer.
					if( isSideClosed( board, winIndex ))
					{				
						blockSet = filterByAttack(playerIndex, board, winIndex);		
						if( !blockSet.isEmpty())
							result = pickBest( blockSet, playerIndex, board, -4 );
					}
					else
						result = pickBest( candidates, playerIndex, board, winIndex );
				}
				else
				{
					reductionIndex = adjacentIndex();
					if( reductionIndex != -4 && !isSideClosed( board, reductionIndex ) && reductionIndex != winIndex )
					{
						thinSet = filterByReduction(playerIndex, board, reductionIndex);						
						if( !thinSet.isEmpty())
							result = pickBest( thinSet, playerIndex, board );
					}
				}
			}
			
			// TIER 2 - Stop leader from scoring badly??
			if( result == null &&
				topPlayer != playerIndex &&
				focusIndex != winIndex &&
				canReachLine( board, focusIndex))
			{
				fillSet = filterByWin( playerIndex, board, focusIndex );
				if( !fillSet.isEmpty())
					result = pickBest( fillSet, playerIndex, board );
			}
			
			// TIER 3 - Grow my weakest line??
			if( result == null &&
				lowestIndex != -4 &&
				GameScreen.round >= 6 )
			{
				if( isSideClosed( board, lowestIndex ))
				{
					growSet = filterByAttack(playerIndex, board, lowestIndex);				
					if( !growSet.isEmpty())
						result = pickBest( growSet, playerIndex, board );
				}
				else
					result = pickBest( candidates, playerIndex, board, lowestIndex );
			}
			
			// TIER 4 - Grow my high line??
			if( result == null &&
				highestIndex != -4 &&
				canReachLine( board, highestIndex ))
			{
				growSet = filterByWin( playerIndex, board, highestIndex );
				if( !growSet.isEmpty())
					result = pickBest( growSet, playerIndex, board );					
			}
			if( result == null )
				result = pickBest( candidates, playerIndex, board );
		}

		else if( mode == 1 )
		{
			result = pickBest( candidates, playerIndex, board );
		}

		else if( mode == 0 )
		{
			switch( strategy )
			{
				// Grow my lowest line
				case 0:
					// Each picker can return null when no random roll accepts a move; the null
					// check after the switch then falls back.
					result = pickBestScored( playerIndex, candidates );
					break;
				// Play on player scoring
				case 1:
					result = pickBestByCount( candidates );
					break;
				// Prefer moves that complete a side
				case 2:
					result = pickCompletingMove( playerIndex, candidates );
					break;
				// Pick one of the above for the move
				case 3:
					// Re-rolled on every move, giving 1, 2 or 3 and so a fresh style each turn.
					int random = randomInRange(3, 1);
					if( random == 1 )
						result = pickBestScored( playerIndex, candidates );
					if( random == 2 )
						result = pickBestByCount( candidates );
					if( random == 3 )
						result = pickCompletingMove( playerIndex, candidates );
					break;
			}
		}
		if( result == null )
			result = pickFallback( playerIndex, board );
		// Cleared so that no stale moves outlive the board state they were built from.
		candidates = null;
		return result;
	}


	// Between low and high (inclusive)
	private static int randomInRange(int high, int low)
	{
		if( guard11 != GuardTable.values[11] ) return 0;
		if( high == 0 ) return 0;
		return (Math.abs( rng.nextInt()))% ( high - low + 1) + low;
	}


	// Between 1 and max inclusive
	private static int randomUpTo(int n)
	{
		if( guard11 != GuardTable.values[11] ) return 0;
		return randomInRange(n, 1);
	}


	// Percent chance of true
	private static boolean rollPercent(int percent)
	{
		if( guard10 != GuardTable.values[10] ) return false;
		if( randomInRange(100, 0) <= percent ) return true;
		else return false;
	}

	/**
	 * Ranks by the score weighted with GameScreen.lowestColors first, then by the plain score. A
	 * strictly higher weighted score is accepted only on a 21/101 roll, so the result is biased
	 * rather than the maximum. It stays null if no candidate is ever accepted.
	 */
	private Candidate pickBestScored(int player, Vector list)
	{
		if( guard11 != GuardTable.values[11] ) return null;
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int e = 0;
		int size;
		Candidate current;
		Candidate bestMove = null;
		
		size = list.size();
		byte[] order = GameScreen.lowestColors(player);
		
		for( int i = 0; i < size; i++ )
		{
			c = 0;
			current = (Candidate) list.elementAt(i);
			a = current.score(order);
			b = current.score();
			if( a > d && rollPercent( 20 ))
				c = 1;
			else if(  a == d )
			{
				if( b > e)
					c = 1;
				else if( b == e && rollPercent( 50 ))
					c = 1;
			}
			if( c != 0 )
			{
				d = a;
				e = b;
				bestMove = current;
			}
		}
		return bestMove;
	}


	/**
	 * Keeps a move with a higher plain score on a 21/101 roll, or an equal one on a 51/101 roll.
	 * Starting from 0, even a zero-score move needs the tie roll to be taken.
	 */
	private Candidate pickBestByCount(Vector list)
	{
		if( guard12 != GuardTable.values[12] ) return null;
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int size;
		Candidate current;
		Candidate bestMove = null;
		
		size = list.size();
		
		for( int i = 0; i < size; i++ )
		{
			d = 0;
			current = (Candidate) list.elementAt(i);
			a = current.score();
			if( a > c && rollPercent(20))
				d = 1;
			else if(  a == c && rollPercent(50))
				d = 1;
			if( d != 0 )
			{
				c = a;
				bestMove = current;
			}
		}
		return bestMove;
	}


	// Prefer moves that complete a side
	private Candidate pickCompletingMove(int index, Vector list)
	{
		if( guard8 != GuardTable.values[8] ) return null;
		Candidate current;
		int size = list.size();
		Vector scoredVector = new Vector();
		int a = 0;
		Candidate bestMove = null;
		int b = 0;
		
		// Collect moves that bring a side up to 18
		for( int i = 0; i < size; i++ )
		{
			current = (Candidate) list.elementAt(i);
			for( int j = 0; j < 6; j++ )
			{
				if( GameScreen.scores[ index ][ j ] < 18 &&
					GameScreen.scores[ index ][ j ] + current.deltas[ j ] >= 18 )
				{					
					scoredVector.addElement( current );
					break;
				}
			}
		}
		a = scoredVector.size();
		// 1 or 2 picks one of the two rankers; when no move completes a side, the whole list is
		// ranked instead.
		b = randomUpTo(2);
		if( a != 0 && b == 1 )
			bestMove = pickBestScored( index, scoredVector );
		if( a != 0 && b == 2)
			bestMove = pickBestByCount(scoredVector);
		if( a == 0 && b == 1 )
			bestMove = pickBestScored( index, list );
		if( a == 0 && b == 2)
			bestMove = pickBestByCount(list);
		return bestMove;
	}


	// Cap each side's gain so the player's total does not pass the maximum
	private void adjustScores(byte[] scoreArray, int index, boolean extra)
	{
		if( guard11 != GuardTable.values[11] ) return;
		int max = 18;
		if( extra ) max = 36;
		for( int i =0; i < 6; i++ )
		{
			if( scoreArray[ i ] + GameScreen.scores[ index ][ i ] >= max )
				scoreArray[ i ] = (byte) ( max - GameScreen.scores[ index ][ i ]);
		}
	}


	// Find all possible turns for a player
	private Vector buildCandidates(int index, HexBoard board)
	{
		if( guard9 != GuardTable.values[9] ) return null;
		Vector results = new Vector( 1000 );
		Cell piece = null;
		int slot;
		int direction;
		int mirrorCell;
		int mirrorDirection;
		
		for( int i = 0; i < board.cellCount; i++ )
		{
			if( board.isOpenCell( i ))
			{
				for( direction = 0; direction < 3; direction++ )
				{
					if( !isValidMove( board, i, direction ))
						continue;
					if( !hasLink( board, i, direction ))
						continue;
					for( slot = 0; slot < GameScreen.columns; slot++ )
					{
						piece = GameScreen.grid[ index ][ slot ];
						if( piece != null )
						{
							// First direction
							byte[] deltas = computeDelta(board, piece, i, direction );
							adjustScores( deltas, index, false );
							results.addElement( new Candidate( slot, i, direction, piece.first, piece.second, deltas ));

							// Double Hex / Opposite direction
							mirrorCell = board.neighbor( i, direction );
							mirrorDirection = HexBoard.oppositeDirection( direction );
							byte[] mirrorDeltas = computeDelta(board, piece, mirrorCell, mirrorDirection );
							adjustScores( mirrorDeltas, index, false );
							results.addElement( new Candidate( slot, mirrorCell, mirrorDirection, piece.first, piece.second, mirrorDeltas ));
						}
					}
				}
			}
		}
		return results;
	}


	// Could you *possibly* make a turn here?
	private boolean isValidMove(HexBoard board, int index, int direction)
	{
		if( guard9 != GuardTable.values[9] ) return false;
		// The first round has its own placement rule via fitsBesideFreeStart; later rounds require
		// canLink.
		if( GameScreen.round == 1 )
			return board.fitsBesideFreeStart( index, direction );
		else
			return board.canLink( index, direction );
	}


	// Has a line connected to either of these cells
	private boolean hasLink(HexBoard board, int cell, int direction)
	{
		if( guard8 != GuardTable.values[8] ) return false;
		int other = -1;
		int next = -1;

		other = board.neighbor(cell, direction );
		for( int k = 0; k < 6; k++ )
		{
			next = board.neighbor(cell, k );
			if( board.cellAt( next ) > -1 )
				return true;
			next = board.neighbor(other, k );
			if( board.cellAt( next ) > -1 )
				return true;
		}
		return false;
	}


	// Check score for a candidate move
	private byte[] computeDelta(HexBoard board, Cell piece, int cell, int direction )
	{
		if( guard9 != GuardTable.values[9] ) return null;
		byte[] results = new byte[ 6 ];
		// This is the first line
		int delta = board.scoreCell( cell, piece.first, direction, -1 );
		// first and second index a 6-entry array, so they must be 0 to 5. If they are equal, both
		// gains add to the same slot.
		results[ piece.first ] += delta;

		// This is the second line
		delta = board.scoreCell( board.neighbor( cell, direction ), piece.second, HexBoard.oppositeDirection( direction ), -1 );
		results[ piece.second ] += delta;
		return results;
	}


	// Pick best turn for a player
	private Candidate pickBest(Vector from, int index, HexBoard board )
	{
		if( guard9 != GuardTable.values[9] ) return null;
		return pickBest( from, index, board, -4 );
	}


	// Pick best turn for a player
	private Candidate pickBest(Vector from, int index, HexBoard board, int baseIndex )
	{
		if( guard9 != GuardTable.values[9] ) return null;
		int a  = 0;
		int b  = 0;
		int c  = 0;
		int size;
		Candidate current;
		Candidate bestMove;
		
		// An empty list gives null.
		bestMove = from.isEmpty() ? null : (Candidate) from.elementAt(0);
		size = from.size();
		
		int[] order = toWeights( index );
		
		for( int i = 0; i < size; i++ )
		{
			a = 0;
			current = (Candidate) from.elementAt(i);
			b = current.score( order, baseIndex );
			if( b > c )
				a = 1;
			else if(  b == c && rollPercent( 50 ))
				a = 1;
			if( a != 0 )
			{
				c = b;
				bestMove = current;
			}
		}
		return bestMove;
	}


	// Weight each side by the player's current score on it
	private int[] toWeights(int index)
	{
		if( guard10 != GuardTable.values[10] ) return null;
		int[] results = new int[ 6 ];
		int penalty = 1;
		byte a;
		for( int i = 0; i < 6; i++ )
		{
			a = GameScreen.scores[ index ][ i ];
			penalty = 1;
			if( a == 18) penalty = 0;
			if( a == 7 ) penalty = 2;
			if( a == 6 ) penalty = 3;
			if( a == 5 ) penalty = 4;
			if( a == 4 ) penalty = 5;
			if( a == 3 ) penalty = 6;
			if( a == 2 ) penalty = 8;
			if( a == 1 ) penalty = 12;
			if( a == 0 ) penalty = 20;
			results[ i ] = penalty;
		}
		return results;
	}		


	// Find player best (lowest score) band# for player
	private byte minIndex(int player )
	{
		if( guard13 != GuardTable.values[13] ) return 0;
		byte lowest = 37;
		byte lowestSide = -4;
		
		for( int i = 0; i < 6; i++ )
		{
			if( GameScreen.scores[ player][ i ] < lowest )
			{
				lowest = GameScreen.scores[ player][ i ];
				lowestSide = (byte) i;
			}
		}
		return lowestSide;
	}


	// True when no open cell next to this side can still be played
	private boolean isSideClosed(HexBoard board, int side )
	{
		if( guard9 != GuardTable.values[9] ) return false;
		int cell = 0;
		int direction = 0;
		int neighbor = 0;
		for( cell = 0; cell < board.cellCount; cell++ )
		{
			if( board.cellAt( cell ) == side )
			{
				for( direction = 0; direction < 6; direction++ )
				{
					neighbor = board.neighbor( cell, direction );
					if( board.isOpenCell( neighbor ))
					{
						for( int l = 0; l < 6; l++ )
						{
							if( isValidMove( board, neighbor, l ))
								return false;
						}
					}
				}
			}
		}
		return true;
	}


	// Pick a random move, preferring one that scores
	private Candidate pickFallback(int player, HexBoard board )
	{
		if( guard8 != GuardTable.values[8] ) return null;
		Candidate result = null;
		for( int i = 0; i < candidates.size(); i++ )
		{
			int a = 0;
			a = randomInRange(candidates.size() - 1, 0 );
			result = (Candidate) candidates.elementAt( a );
			if( result.score() > 0) return result;
		}
		return result;
	}


	/**
	 * Only sides where my score is strictly below every other active player's qualify; playerTypes
	 * 0 marks an inactive seat. The lowest such score wins, starting from 18, so a side at 18 or
	 * more is taken only on an equal-score roll, and equal scores replace the choice on a 41/101
	 * roll.
	 */
	private byte bestLowest()
	{
		if( guard9 != GuardTable.values[9] ) return 0;
		byte targetIndex = -4;
		byte best = 18;
		byte score = 0;
		boolean qualifies = false;
		for( byte l = 0; l < 6 ; l++ )
		{
			score = GameScreen.scores[ playerIndex ][ l ];
			qualifies = true;
			for( int j = 0; j < 4; j++ )
			{
				if( GameScreen.playerTypes[ j] == 0 ) continue;
				if( j == playerIndex ) continue;
				if( score >= GameScreen.scores[ j ][ l ]) qualifies = false;
			}
			if( qualifies == false ) continue;
			if( score < best || ( score == best && rollPercent(40) ))
			{
				best = score;
				targetIndex = l;
			}
		}
		return targetIndex;
	}


	/**
	 * Mirror of bestLowest: a side qualifies only when my score is strictly above every other
	 * active player's. The highest wins, and a score of 0 can only be chosen through the 41/101
	 * tie roll.
	 */
	private byte bestHighest()
	{
		if( guard11 != GuardTable.values[11] ) return 0;
		byte targetIndex = -4;
		byte best = 0;
		boolean qualifies = false;
		byte score = 0;
		for( byte l = 0; l < 6 ; l++ )
		{
			score = GameScreen.scores[ playerIndex ][ l ];
			qualifies = true;
			for( int j = 0; j < 4; j++ )
			{
				if( GameScreen.playerTypes[ j ] == 0 ) continue;
				if( j == playerIndex ) continue;
				if( score <= GameScreen.scores[ j ][ l ]) qualifies = false;
			}
			if( qualifies == false ) continue;
			if( score > best ||	( score == best && rollPercent(40) ))
			{
				best = score;
				targetIndex = l;
			}
		}
		return targetIndex;
	}


	// Find biggest lead over next place player
	private byte winningSide()
	{
		if( guard8 != GuardTable.values[8] ) return 0;
		// Each active player's value is the score on the side found by minIndex, i.e. that
		// player's lowest side.
		int[] top = new int[ 4 ];
		byte[] topSide = new byte[ 4 ];
		boolean leading = true;
		
		// Find everyone's top scoring line
		for( int i = 0; i < 4; i++ )
		{
			if( GameScreen.playerTypes[ i ] != 0 )
			{
				topSide[ i ] = minIndex( i );
				top[ i ] = GameScreen.scores[ i ][ topSide[ i ] ];				
			}
		}

		// Am I still leading?
		for( int i = 0; i < 4; i++ )
		{
			if( i == playerIndex ) continue;
			if( GameScreen.playerTypes[ i ] == 0 ) continue;
			if( top[ playerIndex ] < top[ i ]) leading = false;
		}

		// If I am still winning, should I defend it?
		if( leading ) return topSide[ playerIndex ];
		else return -4;
	}


	// My adjacent highest scoring player
	private byte adjacentIndex()
	{
		if( guard8 != GuardTable.values[8] ) return 0;
		if( GameScreen.playerCount == 1 ) return -4;
		
		// Sort up to date
		GameScreen.sortRanking();
		
		int orderIndex;
		int rival;

		// Inverts rankOrder, so rankOf[player] gives that player's rank.
		int[] rankOf = new int[ 4 ];
		for( orderIndex = 0; orderIndex < 4; orderIndex++ )
			rankOf[ GameScreen.rankOrder[ orderIndex ]] = orderIndex;
		
		orderIndex = rankOf[ playerIndex ];
		if( orderIndex == 0 )
			rival = GameScreen.rankOrder[ orderIndex + 1 ];
		else
			rival = GameScreen.rankOrder[ orderIndex - 1 ];
		
		return minIndex( rival );
	}


	// Filter for moves that leave the attacker's side open
	private Vector filterByAttack(int index, HexBoard map, int attacker )
	{
		if( guard11 != GuardTable.values[11] ) return null;
		Vector filteredVector = new Vector();
		Candidate current;
		int size = candidates.size();
		for( int i = 0; i < size; i++ )
		{
			current = (Candidate) candidates.elementAt( i );
			map.placePair( current.cell, current.sideA, current.sideB, current.direction );
			if( !isSideClosed( map, attacker ))
				filteredVector.addElement( current );
			map.clearPair( current.cell, current.direction );
		}
		System.out.println("-> " + filteredVector.size());
		return filteredVector;
	}


	// Filter for lines I could doubleline that would completely block the defender
	private Vector filterByWin(int index, HexBoard map, int defender )
	{
		if( guard9 != GuardTable.values[9] ) return null;
		Vector filteredVector = new Vector();
		Candidate current;
		int size = candidates.size();
		for( int i = 0; i < size; i++ )
		{
			current = (Candidate) candidates.elementAt( i );
			map.placePair( current.cell, current.sideA, current.sideB, current.direction );
			if( isSideClosed( map, defender ))
				filteredVector.addElement( current );
			map.clearPair( current.cell, current.direction );
		}
		return filteredVector;
	}


	// Filter for lines I could doubleline and remove the defender options
	private Vector filterByReduction(int index, HexBoard map, byte defender )
	{
		if( guard11 != GuardTable.values[11] ) return null;
		Vector filteredVector = new Vector();
		Candidate current;
		int currentOptions = countOpenings( map, defender );
		int newOptions;
		for( int i = 0; i < candidates.size(); i++ )
		{
			current = (Candidate) candidates.elementAt( i );
			if( current.sideA == defender || current.sideB == defender )
				continue;
			map.placePair( current.cell, current.sideA, current.sideB, current.direction );
			newOptions = countOpenings( map, defender );
			if( newOptions < currentOptions )
				filteredVector.addElement( current );
			map.clearPair( current.cell, current.direction );
		}
		return filteredVector;
	}


	// How many open cells neighbour this side?
	private int countOpenings(HexBoard board, byte side )
	{
		if( guard11 != GuardTable.values[11] ) return 0;
		int cell;
		int direction;
		int neighbor;
		Vector list = new Vector();
		for( cell = 0; cell < board.cellCount; cell++ )
		{
			if( board.cellAt( cell ) == side )
			{
				for( direction = 0; direction < 6; direction++ )
				{
					neighbor = board.neighbor( cell, direction );
					if( board.isOpenCell( neighbor ) &&
						!containsInt( list, neighbor ))
							list.addElement( new Integer( neighbor ));
				}
			}
		}
		return list.size();
	}


	// Does a vector contain a cell?
	private boolean containsInt(Vector list, int value )
	{
		if( guard12 != GuardTable.values[12] ) return false;
		for( int i = 0; i < list.size(); i++ )
		{
			if( (( Integer) list.elementAt( i )).intValue() == value ) return true;
		}
		return false;
	}	


	// Is this side closed already, or can a single placement next to it close it?
	private boolean canReachLine(HexBoard board, byte defender )
	{
		if( guard10 != GuardTable.values[10] ) return false;
		// No escaping...
		if( isSideClosed( board, defender )) return true;

		int cell;
		int direction;
		int neighbor;
		int pairDirection;
		boolean closed = false;
		
		byte trialColor = defender;
		trialColor ++;
		if( trialColor > 5 )
			trialColor = 0;
		
		closed = false;
		for( cell = 0; cell < board.cellCount; cell++ )
		{
			if( board.cellAt( cell ) == defender )
			{
				for( direction = 0; direction < 6; direction++ )
				{
					neighbor = board.neighbor( cell, direction );
					for( pairDirection = 0; pairDirection < 6; pairDirection++ )
					{
						if( isValidMove( board, neighbor, pairDirection ))
						{
							board.placePair( neighbor, trialColor, trialColor, pairDirection );
							if( isSideClosed( board, defender ))
								closed = true;
							board.clearPair(neighbor, pairDirection );
							if( closed ) return true;
						}
					}
				}
			}
		}
		return false;
	}
}
