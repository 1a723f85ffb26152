package cn.ralrotra.client155051.api;

/**
 * One file to upload with a multipart post.
 */
public class FormFile {
	public String FieldName;
	public String FileName;
	public byte[] Data;
	public String ContentType;

	public FormFile(String FieldName, String FileName, byte[] Data, String ContentType){
		this.FieldName=FieldName;
		this.FileName=FileName;
		this.Data=Data;
		this.ContentType=ContentType;
	}
}
