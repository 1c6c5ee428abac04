/*
 * Checks registration numbers against a seed string. Each byte of the seed, written as a signed
 * decimal string, is an allowed value, and fixed slices of the number must each equal one of them.
 * validate picks the scheme by version. The format string's length alone is used to reject numbers
 * of the wrong length.
 */
package com.galdetia.license;

public class Serial
{
	private String _seed;
	private String _format;
	private byte[] _data;

	public Serial( String seed, String format )
	{
		_seed = seed;
		_format = format;
		// getBytes without a charset uses the platform default, so the allowed values depend on
		// it.
		_data = _seed.getBytes();
	}

	public boolean validate( String number, int validationVersion )
	{
		boolean ok = false;
		if( validationVersion == 2 ) {
			ok = validate2x( number );
		} else if( validationVersion == 3 ) {
			ok = validate3x( number );
		}
		return ok;
	}

	private boolean validate2x( String number )
	{
		boolean c1 = false;
		boolean c2 = false;
		boolean c3 = false;
		boolean c4 = false;
		// Only the format's length is compared, not its content. The slices below need at least 14
		// characters, so a shorter format makes substring throw. For example, a seed byte 52 gives
		// "52", which a slice "52" matches.
		if( (number != null) && (number.length() == _format.length()) ) {
			String check1 = number.substring( 5, 7 );
			String check2 = number.substring( 7, 9 );
			String check3 = number.substring( 10, 12 );
			String check4 = number.substring( 12, 14 );

			for( int i = 0; i < _data.length; i++ ) {
				String tmp = Byte.toString( _data[ i ] );
				if( check1.equals( tmp ) ) {
					c1 = true;
				}
				if( check2.equals( tmp ) ) {
					c2 = true;
				}
				if( check3.equals( tmp ) ) {
					c3 = true;
				}
				if( check4.equals( tmp ) ) {
					c4 = true;
				}
			}
		}
		if( c1 && c2 && c3 && c4 ) {
			return true;
		}
		return false;
	}

	private boolean validate3x( String number )
	{
		// Nine slices, read from indexes up to 22, so the format must be at least 22 characters
		// long. The characters at indexes 10 and 16 are never examined.
		String[] check = new String[ 9 ];
		boolean[] good = new boolean[ 9 ];
		if( (number != null) && (number.length() == _format.length()) ) {
			check[ 0 ] = number.substring( 5, 7 );
			check[ 1 ] = number.substring( 7, 9 );
			check[ 2 ] = number.substring( 9, 10 );
			check[ 3 ] = number.substring( 11, 12 );
			check[ 4 ] = number.substring( 12, 14 );
			check[ 5 ] = number.substring( 14, 16 );
			check[ 6 ] = number.substring( 17, 19 );
			check[ 7 ] = number.substring( 19, 21 );
			check[ 8 ] = number.substring( 21, 22 );

			for( int i = 0; i < check.length; i++ ) {
				String checkByte = "";
				// A one-character slice can also match by its character code: slice "A" gives byte
				// 65, and so "65". For two-character slices checkByte stays "", which no
				// Byte.toString result equals.
				if( check[ i ].length() == 1 ) {
					byte[] b = check[ i ].getBytes();
					checkByte = new Byte( b[ 0 ] ).toString();
				}
				for( int j = 0; j < _data.length; j++ ) {
					String tmp = Byte.toString( _data[ j ] );
					if( check[ i ].equals( tmp ) || checkByte.equals( tmp ) ) {
						good[ i ] = true;
						break;
					}
				}
			}
		}
		// When the number is null or has the wrong length, no entry of good is set, so this
		// returns false.
		boolean ok = true;
		for( int i = 0; i < good.length; i++ ) {
			if( good[ i ] == false ) {
				ok = false;
			}
		}
		return ok;
	}

	public byte[] getData()
	{
		// Returns the internal array itself, so changes made by a caller change later validation.
		return _data;
	}

}
