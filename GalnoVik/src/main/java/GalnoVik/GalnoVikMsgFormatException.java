package GalnoVik;

class GalnoVikMsgFormatException extends Exception {
		// default exception constructor
	public GalnoVikMsgFormatException(){}
	
		// constructor to set return message
	public GalnoVikMsgFormatException(String s){
		super(s);
	}
}
