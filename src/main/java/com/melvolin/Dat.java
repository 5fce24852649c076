/*
 * Static helpers convert between byte arrays and ints, hex strings, nibbles and chars, and compute
 * a table-driven 8-bit CRC. The outer methods read bytes big-endian, so the first byte is most
 * significant. The nested DatHA class mirrors them little-endian and reuses Dat.toByte,
 * Dat.oneByte and Dat.getHalfByte. Most methods taking an offset and length first pass them to
 * Util.checkBoundsofArray: getInt turns that failure into -1, while the others let it propagate.
 * Every method is static and works only on its arguments, so no state is shared between calls.
 */
package com.melvolin;

import java.util.Locale;

public class Dat {
	private static final String TAG="Dat";
	private static final boolean D=false;
	private static final boolean highBitSign=false;
	
	/**
	 * Returns the nibble as 0..15, shifting the high one down: for 0xAB, high gives 0x0A and low
	 * gives 0x0B. Masking before the shift keeps a negative byte's sign bits out.
	 */
	public final static short getHalfByte(byte value,boolean high){
		return high?(short)((value&0xF0)>>4):(short)(value&0x0F);
	}
	/**
	 * Unlike getHalfByte, the high nibble stays in place: 0xAB gives 0xA0, not 0x0A. The low case
	 * matches getHalfByte.
	 */
	public final static short getHighByte(byte value,boolean high){
		return high?(short)(value&0xF0):(short)(value&0x0F);
	}
	/**
	 * Each byte is widened with its sign and not decoded through a charset: 0x41 becomes 'A', but
	 * bytes 0x80..0xFF become U+FF80..U+FFFF.
	 */
	public static char[] toChar(byte[] bs,int offset,int length)throws IndexOutOfBoundsException,NullPointerException{
		Util.checkBoundsofArray(bs.length, offset, length);
		char[] result=new char[length];
		for(int i=0;i<length;i++){
			result[i]=(char)bs[offset+i];
		}
		return result;
	}
	/**
	 * Pairs of bytes form big-endian chars through twoByte, so 0x00,0x41 gives 'A'. With an odd
	 * length the last byte is dropped: length 5 gives 2 chars.
	 */
	public static char[] toChar2(byte[] bs,int offset,int length)throws IndexOutOfBoundsException,NullPointerException{
		Util.checkBoundsofArray(bs.length, offset, length);
		char[] result=new char[length/2];
		for(int i=0;i<length/2;i++){
			result[i]=(char)twoByte(bs[offset+i*2],bs[offset+i*2+1]);
		}
		return result;
	}
	/**
	 * Each byte becomes two hex digits, high nibble first, so {0x0F,0xA0} gives "0FA0". A length
	 * of 0 gives an empty string.
	 */
	public final static String toHexString(byte[] bs, int offset, int length)throws IndexOutOfBoundsException,NullPointerException{
		Util.checkBoundsofArray(bs.length, offset, length);
		StringBuffer result=new StringBuffer(length*2);
		for(int i=0;i<length;i++){
			// The fixed English locale keeps upper-casing independent of the device's default
			// locale.
			result.append(Integer.toHexString((bs[offset+i]&0xF0)>>4).toUpperCase(new Locale("en")));
			result.append(Integer.toHexString(bs[offset+i]&0x0F).toUpperCase(new Locale("en")));
		}
		return result.toString();
	}
	/**
	 * The output is twice as long, high nibble before low: 0xAB becomes {0x0A,0x0B}.
	 */
	public final static byte[] halfByte(byte[] bs, int offset, int length){
		Util.checkBoundsofArray(bs.length, offset, length);
		byte[] result=new byte[length*2];
		for(int i=0;i<length;i++){
			result[i*2]=(byte)getHalfByte(bs[offset+i],true);
			result[i*2+1]=(byte)getHalfByte(bs[offset+i],false);
		}
		return result;
	}
	/**
	 * Splits bs into big-endian numbers of [type] bytes each; trailing bytes are ignored.
	 * @param bs
	 * @param type bytes per number (1..4, otherwise 4)
	 * @return int[]
	 */
	public final static int[] toNumber(byte[] bs,int type){
		// MAX holds one mask per byte position, most significant first. Index MAX.length-type+j
		// picks the mask for byte j of a type-byte number.
		int[] MAX={0xFF000000,0x00FF0000,0x0000FF00,0x000000FF};
		if(type>MAX.length||type<1){
			type=MAX.length;
		}
		// With 7 bytes and type 2, length becomes 6 and three numbers result.
		int length=(bs.length-bs.length%type);
		int[] result=new int[length/type];
		for(int i=0;i<length/type;i++){
			int temp=0;
			// The leading byte is not masked (&~0 keeps every bit), so it keeps its sign. With
			// type 2, bytes 0x80,0x01 give 0xFFFF8001. With type 4 the shift puts it at the top
			// anyway.
			int l=bs[i*type+0]<<(type-1)*8&~0;
			temp|=l;
			for(int j=1;j<type;j++){
				// Later bytes are masked to their slot. With type 3 and j=1, the shift is 8 and
				// the mask is MAX[2]=0xFF00.
				l=(bs[i*type+j]<<((type-j-1)*8)&MAX[MAX.length-type+j]);
				temp|=l;
			}
			result[i]=temp;
		}
		return result;
	}
	/**
	 * Big-endian bytes of number.
	 * @param number
	 * @param type count of bytes (0..4)
	 * @return byte[], null if type is out of range
	 */
	public final static byte[] toByte(int number,int type){
		// Only the low `type` bytes of number are kept: 0x12345678 with type 2 gives {0x56,0x78}.
		// A type of 0 gives an empty array.
		byte[] result=null;
		if(type<=4&&type>=0){
			result=new byte[type];
			for(int i=0;i<type;i++){
				result[i]=toByte(number,i+1,type);
			}
		}
		return result;
	}
	/**
	 * Scans groups of `type` bytes aligned at offset, comparing each group's getInt value with
	 * number, and returns the start index of the first match or -1. A partial trailing group is
	 * skipped: length 10, offset 1, type 4 checks positions 1 and 5.
	 */
	public final static int find(byte[] bs,int offset,int type,int number){
		Util.checkBoundsofArray(bs.length, offset, type);
		int size=(bs.length-offset)/type;
		for(int i=0;i<size;i++){
			if(getInt(bs,offset+i*type,type)==number){
				return offset+i*type;
			}
		}
		return -1;
	}
	/**
	 * Dispatches on length to the fixed-width readers. A bounds failure yields -1, the same value
	 * four 0xFF bytes give. Lengths above 4 read only the first four bytes. A length of zero or
	 * below that passes the bounds check raises IllegalArgumentException.
	 */
	public final static int getInt(byte[] bs,int offset, int length){
		int result=-1;
		try{
			Util.checkBoundsofArray(bs.length, offset, length);
		}catch(IndexOutOfBoundsException e){
			return result;
		}
		switch(length){
		case 1:result=oneByte(bs[offset]);break;
		case 2:result=twoByte(bs[offset],bs[offset+1]);break;
		case 3:result=threeByte(bs[offset],bs[offset+1],bs[offset+2]);break;
		case 4:result=toInt(bs[offset],bs[offset+1],bs[offset+2],bs[offset+3]);break;
		default:if(length<=4){
			throw new IllegalArgumentException("count= "+length);
		}
			result=toInt(bs[offset],bs[offset+1],bs[offset+2],bs[offset+3]);break;
		}
		return result;
	}
	/**
	 * unsigned value of one byte
	 * @param bit
	 * @return value in 0..255
	 */
	final static public int oneByte(byte bit){
		// The mask removes sign extension, so (byte)0xFF gives 255 rather than -1.
		int value=bit&0xFF;
		return value;
	}
	/**
	 * unsigned big-endian value of two bytes
	 * @param high
	 * @param low
	 * @return
	 */
	public static int twoByte(byte high,byte low){
		int value;
		// Masking to 16 bits drops the sign bits of a negative high byte: 0x80,0x01 gives 0x8001
		// (32769).
		value=high<<8&0xFFFF;
		value|=0x00FF&low;
		return value;
	}
	/**
	 * unsigned big-endian value of three bytes
	 * @param high
	 * @param middle
	 * @param low
	 * @return an Integer
	 */
	public static final int threeByte(byte high,byte middle,byte low){
		int value;
		// The 24-bit mask does the same for the top byte, so the result stays in 0..0xFFFFFF.
		value=high<<16&0xFFFFFF;
		value|=middle<<8&0xFF00;
		value|=0x000000FF&low;
		return value;
	}
	
	/**
	 * big-endian value of four bytes
	 * @param high
	 * @param middle
	 * @param low
	 * @param secondLow
	 * @return an Integer
	 */
	public final static int toInt(byte high,byte middle,byte low,byte secondLow){
		int value;
		// No mask is needed because the shift by 24 pushes the sign extension out. The result is
		// negative whenever high is 0x80 or more.
		value=high<<24;
		value|=middle<<16&0xFF0000;
		value|=low<<8&0xFF00;
		value|=secondLow&0xFF;
		return value;
	}
	/**
	 * get sum of value
	 * each value (1 byte) is taken unsigned
	 * @param bs
	 * @param start index of [bs] to start summing
	 * @param size size of sub byte array to get sum
	 * @return sum of all value
	 */
	public final static int sum(byte[] bs,int start,int size){
		// The result lies in 0..255*size: {0xFF,0x01} sums to 256, and size 0 gives 0.
		Util.checkBoundsofArray(bs.length, start, size);
		int result=0;
		for(int i=0;i<size;i++){
			result+=oneByte(bs[start+i]);
		}
		return result;
	}
	/**
	 * get sum of value
	 * @param bs
	 * @param start
	 * @param size
	 * @return
	 */
	public final static int sum(int[] bs,int start,int size){
		// Values are added as signed ints, unlike the byte overload.
		Util.checkBoundsofArray(bs.length, start, size);
		int result=0;
		for(int i=0;i<size;i++){
			result+=bs[start+i];
		}
		return result;
	}
	/**
	 * Position counts from 1 at the most significant of the low `length` bytes, and the shift is
	 * (length-position)*8. With length 4, position 1 shifts by 24 and takes the top byte.
	 */
	public final static byte toByte(int value , int position, int length) {
		return  (byte) (value>>(length-position)*8&0xFF);
	}  
	/**
	 * Folds bytes through a 256-entry table: each step XORs the running value with the next byte
	 * and looks the result up. The running value starts at 0 or at a given seed.
	 */
	public static final class CRC{
		/**
		 * There is one entry per byte value, and each fits in 8 bits, so every CRC result lies in
		 * 0..255.
		 */
		private static final short[] crc_table = {
			0X0000, 0X005E, 0X00BC, 0X00E2, 0X0061, 0X003F, 0X00DD, 0X0083, 
			0X00C2, 0X009C, 0X007E, 0X0020, 0X00A3, 0X00FD, 0X001F, 0X0041, 
			0X009D, 0X00C3, 0X0021, 0X007F, 0X00FC, 0X00A2, 0X0040, 0X001E, 
			0X005F, 0X0001, 0X00E3, 0X00BD, 0X003E, 0X0060, 0X0082, 0X00DC, 
			0X0023, 0X007D, 0X009F, 0X00C1, 0X0042, 0X001C, 0X00FE, 0X00A0, 
			0X00E1, 0X00BF, 0X005D, 0X0003, 0X0080, 0X00DE, 0X003C, 0X0062, 
			0X00BE, 0X00E0, 0X0002, 0X005C, 0X00DF, 0X0081, 0X0063, 0X003D, 
			0X007C, 0X0022, 0X00C0, 0X009E, 0X001D, 0X0043, 0X00A1, 0X00FF, 
			0X0046, 0X0018, 0X00FA, 0X00A4, 0X0027, 0X0079, 0X009B, 0X00C5, 
			0X0084, 0X00DA, 0X0038, 0X0066, 0X00E5, 0X00BB, 0X0059, 0X0007, 
			0X00DB, 0X0085, 0X0067, 0X0039, 0X00BA, 0X00E4, 0X0006, 0X0058, 
			0X0019, 0X0047, 0X00A5, 0X00FB, 0X0078, 0X0026, 0X00C4, 0X009A, 
			0X0065, 0X003B, 0X00D9, 0X0087, 0X0004, 0X005A, 0X00B8, 0X00E6, 
			0X00A7, 0X00F9, 0X001B, 0X0045, 0X00C6, 0X0098, 0X007A, 0X0024, 
			0X00F8, 0X00A6, 0X0044, 0X001A, 0X0099, 0X00C7, 0X0025, 0X007B, 
			0X003A, 0X0064, 0X0086, 0X00D8, 0X005B, 0X0005, 0X00E7, 0X00B9, 
			0X008C, 0X00D2, 0X0030, 0X006E, 0X00ED, 0X00B3, 0X0051, 0X000F, 
			0X004E, 0X0010, 0X00F2, 0X00AC, 0X002F, 0X0071, 0X0093, 0X00CD, 
			0X0011, 0X004F, 0X00AD, 0X00F3, 0X0070, 0X002E, 0X00CC, 0X0092, 
			0X00D3, 0X008D, 0X006F, 0X0031, 0X00B2, 0X00EC, 0X000E, 0X0050, 
			0X00AF, 0X00F1, 0X0013, 0X004D, 0X00CE, 0X0090, 0X0072, 0X002C, 
			0X006D, 0X0033, 0X00D1, 0X008F, 0X000C, 0X0052, 0X00B0, 0X00EE, 
			0X0032, 0X006C, 0X008E, 0X00D0, 0X0053, 0X000D, 0X00EF, 0X00B1, 
			0X00F0, 0X00AE, 0X004C, 0X0012, 0X0091, 0X00CF, 0X002D, 0X0073, 
			0X00CA, 0X0094, 0X0076, 0X0028, 0X00AB, 0X00F5, 0X0017, 0X0049, 
			0X0008, 0X0056, 0X00B4, 0X00EA, 0X0069, 0X0037, 0X00D5, 0X008B, 
			0X0057, 0X0009, 0X00EB, 0X00B5, 0X0036, 0X0068, 0X008A, 0X00D4, 
			0X0095, 0X00CB, 0X0029, 0X0077, 0X00F4, 0X00AA, 0X0048, 0X0016, 
			0X00E9, 0X00B7, 0X0055, 0X000B, 0X0088, 0X00D6, 0X0034, 0X006A, 
			0X002B, 0X0075, 0X0097, 0X00C9, 0X004A, 0X0014, 0X00F6, 0X00A8, 
			0X0074, 0X002A, 0X00C8, 0X0096, 0X0015, 0X004B, 0X00A9, 0X00F7, 
			0X00B6, 0X00E8, 0X000A, 0X0054, 0X00D7, 0X0089, 0X006B, 0X0035 ,
		};
		/**
		 * Masking maps negative bytes to indices 128..255. A byte argument selects this overload,
		 * while an int argument selects the range-checked one below.
		 */
		public static int getCRC_8(byte b){
			return CRC.crc_table[0x00FF&b];
		}
		/**
		 * Indices outside 0..255 return -1 instead of throwing.
		 */
		public static short getCRC_8(int index){
			if(index>255||index<0){
				return -1;
			}
			else{
				return CRC.crc_table[index];
			}
		}
		/**
		 * Starts from 0; an empty array gives 0.
		 */
		public static int getCRC_8(byte[] keys){
			int crc_old = 0;
			int crc_new = 0;
			for(int i=0;i<keys.length;i++){
				// The XOR sign-extends a negative byte, so the 0xFF mask keeps the index within
				// the table.
				crc_new = CRC.crc_table[0xFF&(crc_old ^ keys[i])];
				crc_old = crc_new;
			}
			return crc_new;
		}
		/**
		 * Passing one call's result as the seed of the next gives the same value as one call over
		 * the concatenated bytes.
		 */
		public static int getCRC_8(int crc_old,byte[] keys){
			return getCRC_8(crc_old, keys, 0, keys.length);
		}
		/**
		 * A null array or a length of 0 returns the seed unchanged. Offset and length are not
		 * checked beforehand, so an out-of-range access throws ArrayIndexOutOfBoundsException.
		 */
		public static int getCRC_8(int crc_old,byte[] keys,int offset, int length)throws IndexOutOfBoundsException{
			int crc_new = crc_old;
			if(keys!=null){
				for(int i = 0; i < length; i++){
					crc_new = crc_table[0xFF&(crc_old ^ keys[i + offset])];
					crc_old = crc_new;
				}
				crc_new = crc_old;
			}
			return crc_new;
		}
		/**
		 * Computes the CRC over the whole array from seed 0. Since results lie in 0..255, an msb
		 * outside that range cannot match.
		 */
		public static boolean verify(byte[] bytes,int msb){
			if(getCRC_8(0,bytes,0,bytes.length)==msb){
				return true;
			}
			else{
				return false;
			}
		}
		/**
		 * Same test as above, over bytes[offset..offset+length) only.
		 */
		public static boolean verify(byte[] bytes,int offset, int length, int value)throws IndexOutOfBoundsException{
			if(value==CRC.getCRC_8(0, bytes, offset, length)){
				return true;
			}
			else{
				return false;
			}
		}
		@Deprecated
		public static int getCRC_(int start){
			return -1;
		}
		@Deprecated
		public static boolean verify(byte[] bytes){
			byte[] temps=new byte[bytes.length-1];
			for(int i=0;i<bytes.length-1;i++){
				temps[i]=bytes[i];
			}
			return verify(temps,bytes[bytes.length-1]&0xFF);
		}
	}
	
	/**
	 * Only the low 8 bits are used, most significant first: 5 gives {0,0,0,0,0,1,0,1}.
	 */
	public static byte[] getBinary(int value){
		byte[] result=new byte[8];
		int r=0x01;
		for (int i=0;i<8;i++) result[7-i]=(byte) ((r<<i&value)==0?0:1 );
		return result;
	}
	/**
	 * Only the low 8 bits of each argument reach the result. The shift by 24 discards high's upper
	 * bits, and the masks discard the others'.
	 */
	public final static int toInt(int high,int middle,int low,int secondLow){
		int value;
		value=high<<24;
		value|=middle<<16&0xFF0000;
		value|=low<<8&0xFF00;
		value|=secondLow&0xFF;
		return value;
	}
	/**
	 * Little-endian counterparts of the outer methods: the first byte, or the argument named high,
	 * is least significant.
	 */
	public static final class DatHA{
		static public final int threeByte(byte high,byte middle,byte low){
			int result;
			// Masking with 0xFFFFFFFF clears nothing, so a negative third byte keeps its sign:
			// 0x01,0x02,0x80 gives 0xFF800201.
			result=low<<16&0xFFFFFFFF;
			result|=middle<<8&0xFF00;
			result|=0x000000FF&high;
			return result;
		}
		public static int twoByte(int high,int low){
			// For example, (0x34,0x12) gives 0x1234. The low argument is unmasked, so a negative
			// low gives a negative result.
			int value=low<<8&0xFFFFFFFF;
			value|=0x00FF&high;
			return value;
		}
		static public final int toInt(byte high,byte middle,byte low,byte secondLow){
			int value;
			// Bytes 0x78,0x56,0x34,0x12 give 0x12345678.
			value=secondLow<<24&0xFFFFFFFF;
			value|=low<<16&0xFF0000;
			value|=middle<<8&0xFF00;
			value|=0xFF&high;
			return value;
		}
		static public int toInt(int high,int middle,int low,int secondLow){
			int value;
			value=secondLow<<24&0xFFFFFFFF;
			value|=low<<16&0xFF0000;
			value|=middle<<8&0xFF00;
			value|=0xFF&high;
			return value;
		}
		public static int twoByte(byte high,byte low){
			int value=low<<8&0xFFFFFFFF;
			value|=0x00FF&high;
			return value;
		}
		/**
		 * The unqualified calls resolve to DatHA's own little-endian readers. The -1 and length
		 * rules match Dat.getInt.
		 */
		static public final int getInt(byte[] bs,int offset, int length){
			int result=-1;
			try{
				Util.checkBoundsofArray(bs.length, offset, length);
			}catch(IndexOutOfBoundsException e){
				return result;
			}
			switch(length){
			case 1:result=Dat.oneByte(bs[offset]);break;
			case 2:result=twoByte(bs[offset],bs[offset+1]);break;
			case 3:result=threeByte(bs[offset],bs[offset+1],bs[offset+2]);break;
			case 4:result=toInt(bs[offset],bs[offset+1],bs[offset+2],bs[offset+3]);break;
			default:if(length<=4){
				throw new IllegalArgumentException("count= "+length);
			}
				result=toInt(bs[offset],bs[offset+1],bs[offset+2],bs[offset+3]);break;
			}
			return result;
		}
		/**
		 * Every byte is masked, so all values come out unsigned: type 2 over {0x34,0x12} gives
		 * 0x1234. Type fallback and trailing bytes behave as in Dat.toNumber.
		 */
		public final static int[] toNumber(byte[] bs,int type){
			int[] MAX={0xFF000000,0x00FF0000,0x0000FF00,0x000000FF};
			if(type>MAX.length||type<1){
				type=MAX.length;
			}
			int length=(bs.length-bs.length%type);
			int[] result=new int[length/type];
			for(int i=0;i<length/type;i++){
				int temp=0;
				for(int j=0;j<type;j++){
					// Byte type-j-1 moves to bits (type-j-1)*8, and the mask at MAX.length-type+j
					// covers exactly that slot.
					int l=(bs[i*type+(type-j-1)]<<((type-j-1)*8)&MAX[MAX.length-type+j]);
					temp|=l;
				}
				result[i]=temp;
			}
			return result;
		}
		/**
		 * Little-endian bytes of number.
		 * @param number
		 * @param type count of bytes (1..4)
		 * @return byte[], null if type is out of range
		 */
		public final static byte[] toByte(int number,int type){
			// Here a type of 0 returns null, whereas Dat.toByte returns an empty array. Filling
			// from the end reverses the order: 0x1234 with type 2 gives {0x34,0x12}.
			byte[] result=null;
			if(type<=4&&type>0){
				result=new byte[type];
				for(int i=0;i<type;i++){
					result[type-i-1]=Dat.toByte(number,i+1,type);
				}
			}
			return result;
		}
		/**
		 * The low nibble comes first, so 0x3C gives "C3".
		 */
		public final static String toHexString(byte[] bs,int offset,int length) throws IndexOutOfBoundsException,NullPointerException{
			Util.checkBoundsofArray(bs.length, offset, length);
			StringBuffer result=new StringBuffer(length*2);
			for(int i=0;i<length;i++){
				result.append(Integer.toHexString(bs[offset+i]&0x0F).toUpperCase(new Locale("en")));
				result.append(Integer.toHexString((bs[offset+i]&0xF0)>>4).toUpperCase(new Locale("en")));
			}
			return result.toString();
		}
		/**
		 * The low nibble comes first, so 0xAB becomes {0x0B,0x0A}.
		 */
		public final static byte[] halfByte(byte[] bs,int offset,int length){
			Util.checkBoundsofArray(bs.length, offset, length);
			byte[] result=new byte[length*2];
			for(int i=0;i<length;i++){
				result[i*2]=(byte)Dat.getHalfByte(bs[offset+i],false);
				result[i*2+1]=(byte)Dat.getHalfByte(bs[offset+i],true);
			}
			return result;
		}
		/**
		 * Same scan as Dat.find, but each group is read little-endian.
		 */
		public final static int find(byte[] bs,int offset,int type,int number){
			Util.checkBoundsofArray(bs.length, offset, type);
			int size=(bs.length-offset)/type;
			for(int i=0;i<size;i++){
				if(getInt(bs, offset+i*type, type)==number){
					return offset+i*type;
				}
			}
			return -1;
		}
		}
}
