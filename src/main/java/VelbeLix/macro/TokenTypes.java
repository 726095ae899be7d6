/*
 * Token type codes shared by Token and Tokenizer; each is a distinct power of two, from 1 to
 * 16384.
 */
package VelbeLix.macro;

interface TokenTypes
	{
	int TYPE_FONT					= 1;
	int TYPE_IDENTIFIER				= 2;
	int TYPE_NUMBER					= 4;
	int TYPE_OPERATOR				= 8;
	int TYPE_SPACING				= 16;
	int TYPE_ACCENT					= 32;
	int TYPE_EXTRA	 				= 64;
	int TYPE_FUNCTION 				= 128;
	int TYPE_DELIMITER 				= 256;
	int TYPE_SCRIPT 				= 512;
	int TYPE_LAYOUT 				= 1024;
	int TYPE_TABLE					= 2048;
	int TYPE_SPACE					= 4096;
	int TYPE_BRACE_OPEN				= 8192;
	int TYPE_SPECIAL				= 16384;
	}
