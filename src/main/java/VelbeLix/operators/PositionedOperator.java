package VelbeLix.operators;

/*************************************************************************
*  Simple Class containing and Operator, and it's position and count
*/

public class PositionedOperator {
	public int position;
	public Style operator;
	public int count;
	public PositionedOperator(int position, Style operator){
		this.position = position;
		this.operator = operator;
		count=1;
	}
	/**
	 * Sets only count; position stays 0 and operator stays null.
	 */
	public PositionedOperator(int position_count){
		count = position_count;
	}
}
