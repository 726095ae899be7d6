/*
 * Holds a name, a string value and a count, printed as name[count]="value".
 */
package VelbeLix.macro;

class DebugEntry
	{
	String name;
	String value;
	int	   count;

	DebugEntry()
		{ value = ""; count=0; }

	public String toString()
		{
		return(name+"["+count+"]=\""+value+"\"");
		}
	}
