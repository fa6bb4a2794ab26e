package com.renralia.g.ouji.en;

public class OwnException extends Exception{
	private static final long serialVersionUID = 1L;

	//エラーコード
	private int errorCode = -1;
	
	//クラッシュか否か
	private final int mode = 16;
	
	//コンストラクタ
	public OwnException(){
		super();
	}

	//エラーメッセージ
	public OwnException(String aError){
		super(aError);
	}
	
	//エラーメッセージ/コード
	public OwnException(String aError,int aCode){
		// The code is appended in parentheses, e.g. ("Load error", 3) gives "Load error(3)" and
		// the exit notice.
		super(aError + "(" + aCode + ")" + "\nアプリを終了します。");
		errorCode = aCode;
	}

	//エラーメッセージ/コード
	public OwnException(String aError,String aCode){
		// The code is kept in the message as in the int form; errorCode stays -1, as a string
		// code need not be a number.
		super(aError + "(" + aCode + ")" + "\nアプリを終了します。");
	}
	
	//エラーコード返却
	public int getErrorCode(){
		return errorCode;
	}
	
	//エラーモード(致命的か否か)返却
	public int getMode(){
		return mode;
	}
	
	
	
}
