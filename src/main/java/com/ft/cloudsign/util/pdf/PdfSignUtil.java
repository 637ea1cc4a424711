/*
 * Reads and writes whole files as byte arrays, reports whether a PDF has signature fields, and
 * strips them by removing each named signature field and re-saving through a stamper. The
 * BouncyCastle provider is registered when the class loads, before any of these methods run.
 */
package com.ft.cloudsign.util.pdf;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

//PDF文档签名的帮助类
public class PdfSignUtil
{
	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Creates or overwrites the file at the path; the stream is closed even when the write fails.
	 */
	public static void writeFile(byte[] pdfBytes, String defaultFilePath) throws Exception
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(defaultFilePath);
			out.write(pdfBytes);
			out.flush();
		}
		finally 
		{
			if(out!=null)
			{
				out.close();
			}
		}
	}
	public static byte[] readFile(String filePath) throws Exception
	{
		 return readFile(new File(filePath));
	}
	
	public static byte[] readFile(File file) throws Exception
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			// The buffer is sized from available() before anything is read, which for a freshly
			// opened file stream is the file's length.
			byte[] byteArray = new byte[in.available()];
			in.read(byteArray);
			return byteArray;
		}
		finally
		{
			if(in!=null)
			{
				in.close();
			}
		}
	}
	
	public static boolean hasSignatures(File pdfFile) throws Exception
	{
		return hasSignatures(PdfSignUtil.readFile(pdfFile));
	}
	
	public static boolean hasSignatures(byte[] pdfBytes) throws Exception
	{
		ByteArrayInputStream datas = null;
		PdfReader pdfReader = null;
		try
		{
			datas = new ByteArrayInputStream(pdfBytes);
			pdfReader = new PdfReader(datas);
			
			List<String> signatureList = pdfReader.getAcroFields().getSignatureNames();
			// True as soon as AcroFields lists at least one signature name; null or empty means
			// false.
			if(signatureList==null || signatureList.isEmpty())
			{
				return false;
			}
			else 
			{
				return true;
			}
		}
		finally 
		{
			if(pdfReader!=null)
			{
				pdfReader.close();
			}
			if(datas!=null)
			{
				datas.close();
			}
		}
	}
	
	public static byte[] removeSignatures(byte[] pdfBytes) throws Exception
	{
		ByteArrayInputStream datas = null;
		PdfReader pdfReader = null;
		ByteArrayOutputStream ou = null;
		try
		{
			datas = new ByteArrayInputStream(pdfBytes);
			pdfReader = new PdfReader(datas);
			ou = new ByteArrayOutputStream();
			
			AcroFields acrofields = pdfReader.getAcroFields();
			List<String> signatureList = acrofields.getSignatureNames();
			if(signatureList==null || signatureList.isEmpty())
			{
				// With no signatures the same array is returned, not a re-saved copy.
				return pdfBytes;
			}
			else 
			{
				String signatureName = "";
				for (int i = 0; i < signatureList.size(); i++)
				{
					signatureName = signatureList.get(i);
					acrofields.removeField(signatureName);
				}
				// Fields are removed from the reader first, and the stamper serializes the altered
				// reader into ou on close, so toByteArray must come after close.
				PdfStamper pdfStamper = new PdfStamper(pdfReader, ou);
				pdfStamper.close();
				return ou.toByteArray();
			}
		}
		finally 
		{
			if(ou!=null)
			{
				ou.close();
			}
			if(pdfReader!=null)
			{
				pdfReader.close();
			}
			if(datas!=null)
			{
				datas.close();
			}
		}
	}
	
}
