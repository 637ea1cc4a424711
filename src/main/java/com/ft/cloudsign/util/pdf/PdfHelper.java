/*
 * Stamps PDFs held as byte arrays and maps layout boxes between coordinate systems. Both add
 * methods read the bytes, put a read-only text field carrying the contract number on each of the
 * first 1000 pages, and return the re-serialized document; the second one also draws a
 * semi-transparent logo at named positions. Boxes are given in a caller's base page size, measured
 * down from the top. genRectangle scales them to the document's first page and flips them into
 * PDF's bottom-up y axis, while genImageRectangle and genPDFRectangle turn a position alias such
 * as topleft into such a box.
 */
package com.ft.cloudsign.util.pdf;

import com.alibaba.fastjson.JSONObject;
import com.ft.cloudsign.util.StrTool;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.util.Set;

//PDF的帮助类
public class PdfHelper
{
	/**
	 * Pages beyond the first 1000 get no field.
	 */
	private static final int SEARCH_PAGE_COUNT = 1000; //配置查询的页数
	
	/**
	 * Default contract-number box in base page units from the top-left: left 20, top 20, 3000
	 * wide, 50 high.
	 */
	private static final int DEFAULT_BOX_W = 3000;
	private static final int DEFAULT_BOX_H = 50;
	private static final int DEFAULT_FONT_SIZE = 10;
	private static final int DEFAULT_TOP = 20;
	private static final int DEFAULT_LEFT = 20;
	
	/**
	 * pageWidth and pageHeight are the base page size the default box is laid out in; they are
	 * float divisors in genRectangle, so zero gives infinite or NaN coordinates rather than an
	 * exception.
	 */
	public static byte[] addContractNumberToPDF(byte[] pdfBytes,String contractNumber,String fieldNamePrefix
			,int pageWidth,int pageHeight) throws Exception
	{
		Rectangle rectangle = new Rectangle(DEFAULT_LEFT , DEFAULT_TOP ,DEFAULT_LEFT+DEFAULT_BOX_W
				,DEFAULT_TOP+ DEFAULT_BOX_H);
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		ByteArrayOutputStream byteout = null;
		try
		{
			pdfReader = new PdfReader(pdfBytes);
			pdfReader.setTampered(false);
			byteout = new ByteArrayOutputStream();
			pdfStamper = new PdfStamper(pdfReader, byteout);
			PdfWriter pdfWriter = pdfStamper.getWriter();
			// Scales to page 1's size only, and every stamped page reuses this one box. With base
			// and page both 595x842, the box spans x 20..3020 and y 772..822 from the bottom, i.e.
			// 20..70 below the top edge.
			rectangle = PdfHelper.genRectangle((int)pdfReader.getPageSize(1).getWidth()
					,(int)pdfReader.getPageSize(1).getHeight(),rectangle
					,pageWidth,pageHeight);
			TextField textField;
			int searchPageCount = Math.min(SEARCH_PAGE_COUNT,pdfStamper.getReader().getNumberOfPages());
			CloudSignFontProvider cloudSignFontProvider = new CloudSignFontProvider();
			for (int i = 1; i <=searchPageCount; i++)
			{
				// The 1-based page suffix keeps field names unique per page, e.g. prefix cn gives
				// cn_1, cn_2.
				textField = new TextField(pdfWriter, rectangle, fieldNamePrefix + "_" + i);
				textField.setExtensionFont(cloudSignFontProvider.getBaseFont());
				textField.setText(contractNumber);
				textField.setFontSize(DEFAULT_FONT_SIZE);
				textField.setAlignment(Element.ALIGN_LEFT);
				textField.setOptions(TextField.READ_ONLY);
				pdfStamper.addAnnotation(textField.getTextField(), i);
			}
			// Closing the stamper is what writes the finished PDF into byteout; nulling it keeps
			// the finally block from closing it a second time.
			pdfStamper.close();
			pdfStamper = null;
			byteout.flush();
			return byteout.toByteArray();
		}
		finally
		{
			if(pdfStamper!=null)
			{
				pdfStamper.close();
			}
			if(pdfReader!=null)
			{
				pdfReader.close();
			}
			if(byteout!=null)
			{
				byteout.close();
			}
		}
	}
	
	/**
	 * logoInfos must hold the image bytes, then its width and height as Integer, in base page
	 * units. watermark needs an integer opacity percent and a position object.
	 */
	public static byte[] addContractNumberAndWatermarkToPDF(byte[] pdfBytes,String contractNumber,String fieldNamePrefix
			,int pageWidth,int pageHeight,JSONObject watermark,Object[] logoInfos) throws Exception
	{
		Rectangle rectangle = new Rectangle(DEFAULT_LEFT , DEFAULT_TOP ,DEFAULT_LEFT+DEFAULT_BOX_W
				,DEFAULT_TOP+ DEFAULT_BOX_H);
		PdfReader pdfReader = null;
		PdfStamper pdfStamper = null;
		ByteArrayOutputStream byteout = null;
		try
		{
			pdfReader = new PdfReader(pdfBytes);
			pdfReader.setTampered(false);
			byteout = new ByteArrayOutputStream();
			pdfStamper = new PdfStamper(pdfReader, byteout);
			PdfWriter pdfWriter = pdfStamper.getWriter();
			
			int templatPdfWidth = (int)pdfReader.getPageSize(1).getWidth();
			int templatPdfHeight = (int)pdfReader.getPageSize(1).getHeight();
			
			rectangle = PdfHelper.genRectangle(templatPdfWidth,templatPdfHeight,rectangle
					,pageWidth,pageHeight);
			TextField textField;
			int searchPageCount = Math.min(SEARCH_PAGE_COUNT,pdfStamper.getReader().getNumberOfPages());
			CloudSignFontProvider cloudSignFontProvider = new CloudSignFontProvider();
			
			byte[] logoBytes = (byte[]) logoInfos[0];
			int logoWidth = (Integer) logoInfos[1];
			int logoHeight = (Integer) logoInfos[2];
			
			// Opacity is a percent, e.g. 40 gives 0.4; fastjson's getIntValue yields 0 for a
			// missing key, which makes the logo fully transparent.
			float transparency = (float) (watermark.getIntValue("opacity") / 100.0);
			PdfGState pdfGState = new PdfGState();
			pdfGState.setFillOpacity(transparency);
			pdfGState.setStrokeOpacity(transparency);
			Image watermarkImage = Image.getInstance(logoBytes);
			int natural_width = logoWidth;
			int natural_height = logoHeight;
			// Both sides use the width ratio, so the aspect is kept: base width 1190, page width
			// 595 and a 200x100 logo give 100x50.
			if (pageWidth != templatPdfWidth)
			{
				double rate = (double) templatPdfWidth /pageWidth;
				natural_width =  (int) (logoWidth * rate) ;
				natural_height =  (int) (logoHeight * rate) ;
			}
			watermarkImage.scaleAbsolute(natural_width, natural_height);
			
			for (int i = 1; i <=searchPageCount; i++)
			{
				//合同号
				textField = new TextField(pdfWriter, rectangle, fieldNamePrefix + "_" + i);
				textField.setExtensionFont(cloudSignFontProvider.getBaseFont());
				textField.setText(contractNumber);
				textField.setFontSize(DEFAULT_FONT_SIZE);
				textField.setAlignment(Element.ALIGN_LEFT);
				textField.setOptions(TextField.READ_ONLY);
				pdfStamper.addAnnotation(textField.getTextField(), i);
				
				//水印信息
				PdfContentByte overContent = pdfStamper.getOverContent(i);
				overContent.setGState(pdfGState);
				JSONObject watermarkJsonObject = watermark.getJSONObject("position");
				Set<String> itemKeySet = watermarkJsonObject.keySet();	
				
				// Each key is a position alias, drawn only when its value parses as true. Any true
				// key must be an alias genImageRectangle knows, since otherwise genPDFRectangle
				// indexes a null array.
				for (String item : itemKeySet)
				{
					if(!Boolean.parseBoolean(watermarkJsonObject.getString(item)))
					{
						continue;
					}
					Rectangle imageRectangle =  genPDFRectangle(item, natural_width,natural_height,templatPdfWidth,templatPdfHeight);
					// getTop holds the lower edge in PDF coordinates here, which is the corner
					// setAbsolutePosition expects; topleft on a 595x842 page with a 100x50 logo
					// lands at (0, 792).
					watermarkImage.setAbsolutePosition(imageRectangle.getLeft(), imageRectangle.getTop());
					overContent.addImage(watermarkImage);
				}
			}
			pdfStamper.close();
			pdfStamper = null;
			byteout.flush();
			return byteout.toByteArray();
		}
		finally
		{
			if(pdfStamper!=null)
			{
				pdfStamper.close();
			}
			if(pdfReader!=null)
			{
				pdfReader.close();
			}
			if(byteout!=null)
			{
				byteout.close();
			}
		}
	}
	
	/**
	 * Scales x by templat/base width and y by templat/base height, and flips y so a distance from
	 * the top becomes one from the bottom. For example, base 1190x1684 with template 595x842 maps
	 * left 20 to x 10. The result's bottom holds the box's upper edge and its top the lower edge.
	 */
	public static Rectangle genRectangle(  float templatPdfWidth,float templatPdfHeight    
			, Rectangle baseRectangle
			, float basePdfWidth,float basePdfHeight)
	{
		float x1 = (float) (((double)(baseRectangle.getLeft())* templatPdfWidth)/basePdfWidth );
		float x2 = (float) (((double)(baseRectangle.getRight())* templatPdfWidth)/basePdfWidth) ;
		float y2 = (float) ((( (double)(basePdfHeight - baseRectangle.getBottom()) )* templatPdfHeight)/basePdfHeight);
		float y1 = (float) ((( (double)(basePdfHeight - baseRectangle.getTop()) )* templatPdfHeight)/basePdfHeight);
		return new Rectangle(x1,y2, x2, y1);
	}
	/**
	 * Flip only, without scaling: each y becomes baseHeight minus y, with bottom and top swapping
	 * roles as in the scaling overload.
	 */
	public static Rectangle genRectangle(  float baseWidth, float baseHeight , Rectangle baseRectangle )
	{
		float x1 = baseRectangle.getLeft();
		float x2 = baseRectangle.getRight() ;
		float y2 =( baseHeight - baseRectangle.getBottom() );
		float y1 = ( baseHeight - baseRectangle.getTop() );
		return new Rectangle(x1,y2, x2, y1);
	}
	/**
	 * Returns {left, top, right, bottom} in top-down coordinates from the page's top-left, or null
	 * for an unknown alias. Centred values use integer division: centercenter with a 100x50 image
	 * on 595x842 gives {247, 396, 347, 446}.
	 */
	public static int[] genImageRectangle( String locationAlias  
			, int imageWidth, int imageHeight 
			, int baseWidth, int baseHeight )
	{
		if(StrTool.strEquals(locationAlias, "topleft"))
		{
			int x1 = 0;
			int x2 = imageWidth ;
			int y2 = 0;
			int y1 = imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "topcenter"))
		{
			int x1 = (baseWidth - imageWidth)/2;
			int x2 = x1 + imageWidth ;
			int y2 = 0;
			int y1 = imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "topright"))
		{
			int x1 = (baseWidth - imageWidth);
			int x2 = baseWidth ;
			int y2 = 0;
			int y1 = imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "centerleft"))
		{
			int x1 = 0;
			int x2 =  imageWidth ;
			int y2 = (baseHeight - imageHeight)/2;
			int y1 =  y2 + imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "centercenter")
				||StrTool.strEquals(locationAlias, "center"))
		{
			int x1 = (baseWidth - imageWidth)/2;
			int x2 = x1 + imageWidth ;
			int y2 = (baseHeight - imageHeight)/2;
			int y1 = y2 + imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "centerright"))
		{
			int x1 = baseWidth - imageWidth ;
			int x2 =  baseWidth ;
			int y2 = (baseHeight - imageHeight)/2;
			int y1 = y2 + imageHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "bottomleft"))
		{
			int x1 = 0 ;
			int x2 =  imageWidth ;
			int y2 =  baseHeight - imageHeight ;
			int y1 = baseHeight;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "bottomcenter"))
		{
			int x1 = (baseWidth - imageWidth)/2;
			int x2 = x1 + imageWidth ;
			int y2 = baseHeight - imageHeight ;
			int y1 = baseHeight ;
			return new int[] {x1,y2, x2, y1};
		}
		else if(StrTool.strEquals(locationAlias, "bottomright"))
		{
			int x1 = baseWidth - imageWidth ;
			int x2 =  baseWidth ;
			int y2 = baseHeight - imageHeight ;
			int y1 = baseHeight ;
			return new int[] {x1,y2, x2, y1};
		}
		else
		{
			return null;
		}
	}
	/**
	 * Builds the top-down box for the alias and flips it into PDF coordinates at the same scale;
	 * an unknown alias throws here because location is null.
	 */
	public static Rectangle genPDFRectangle( String locationAlias 
			, int imageWidth, int imageHeight 
			, int baseWidth, int baseHeight)
	{
		int[] location = genImageRectangle(locationAlias, imageWidth, imageHeight, baseWidth, baseHeight);
		Rectangle imageRectangle = new Rectangle(location[0], location[1], location[2], location[3]);
		return genRectangle(baseWidth, baseHeight, imageRectangle);
	}
	
}
