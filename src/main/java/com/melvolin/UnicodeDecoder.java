package com.melvolin;

public class UnicodeDecoder {

	public static void main(String[] args) {
		String u="\u5317\u4EAC\u5E02"; 
		System.out.println(decode(u));
		
	}
	/**
	 * Decode a String
	 * @param src
	 * @return
	 */
	public static String decode(String src) {
		// Any exception is printed and the unchanged input is returned, so callers never see the
		// failure.
		try {
			src = decode(src.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}
	private static  String decode(char char_array[]) throws Exception {
		char out[]=new char[char_array.length];
		char c=0;
		int index=0,outIndex=0;

        while (index < char_array.length) {
            c = char_array[index++];
            if (c != '\\') {
            	out[outIndex++]=c;
            } else {
                if (index < char_array.length) {
                    c = char_array[index++];
                    if (c == 'u') {
                        // Read the xxxx
                        int value = 0;
                        if (char_array.length>=index+4) {
                        	boolean unicode=true;
                        	for (int i = 0; i < 4; i++) {
                        		c=char_array[index++];
                        		switch (c) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    // Each digit shifts the total one hex place left, so for 00e9
                                    // the steps give 0, 0, 14, then 14*16+9=233.
                                    value = (value << 4) + c - '0';
                                    break;
                                case 'a':
                                case 'b':
                                case 'c':
                                case 'd':
                                case 'e':
                                case 'f':
                                    value = (value << 4) + 10 + c - 'a';
                                    break;
                                case 'A':
                                case 'B':
                                case 'C':
                                case 'D':
                                case 'E':
                                case 'F':
                                    value = (value << 4) + 10 + c - 'A';
                                    break;
                                default:
                                	unicode=false;
                                }
                			}
                        	if(unicode){
                        		out[outIndex++]=(char)value;
                        	}else{
                        		index-=4;
                        		out[outIndex++]='\\';
                        		out[outIndex++]='u';
                        		out[outIndex++]=char_array[index++];
                        	}
                        }else{
                        	out[outIndex++]='\\';
                        	out[outIndex++]='u';
                        }
                    }
                    else {
                        if (c == 't') {
                        	c = '\t';
                        	out[outIndex++]=c;
                        }
                        else if (c == 'r')
                        {
                        	c = '\r';
                        	out[outIndex++]=c;
                        }
                        else if (c == 'n')
                        {
                        	c = '\n';
                        	out[outIndex++]=c;
                        }
                        else if (c == 'f')
                        {
                        	c = '\f';
                        	out[outIndex++]=c;
                        }
                        else {
                        	// Unknown escapes keep both chars, so a doubled backslash stays
                        	// doubled.
                        	out[outIndex++]='\\';
                        	out[outIndex++]=c;
                        }
    				}
                }
                else
                {
                	// trailing backslash
                	out[outIndex++]='\\';
                	break;
                }
            }
        }
        return new String(out,0,outIndex);
    }
}
