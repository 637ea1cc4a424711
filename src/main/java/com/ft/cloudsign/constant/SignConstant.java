/*
 * Shared limits and names for signing: the image compression threshold and quality, the maximum
 * width and height for seals, watermarks, ID-card images and seals placed in a PDF, the maximum
 * data lengths, the field names and the JSON key names.
 */
package com.ft.cloudsign.constant;

/**
 * 签署相关的常量定义
 */
public class SignConstant {

     //手写印章、证件上传时，会进行压缩：如果大于以下阈值，压缩后的size是原size的0.5倍
     public static final int IMAGE_COMPRESS_LIMIT = 50000;
     //图像压缩比例 50%
     public static final float IMAGE_COMPRESS_QUALITY = 0.5f;
    
     //印章数据的长宽限制
     public static final int MAX_SEAL_IMAGE_WIDTH = 200;
     /**
      * Seal images are limited to a 200 by 200 box, while the PDF placement limit below is smaller
      * at 150 by 150.
      */
     public static final int MAX_SEAL_IMAGE_HEIGHT = 200;

     //水印数据的长宽限制
   
     public static final int MAX_WATERMARK_IMAGE_WIDTH = 900;
     public static final int MAX_WATERMARK_IMAGE_HEIGHT = 900;
    
         //证件数据的长宽限制
     public static final int MAX_IDCARD_IMAGE_WIDTH = 400;
         public static final int MAX_IDCARD_IMAGE_HEIGHT = 400;
        
         //pdf中印章数据的长宽限制
         public static final int MAX_SEAL_IMAGE_WIDTH_IN_PDF = 150;
         public static final int MAX_SEAL_IMAGE_HEIGHT_IN_PDF = 150;
        
     /**
      * 数据最大长度
      */
         public static final int MAX_TEMPLATE_DATA_LENGTH = 65536;
         /**
          * 5242880 is 5 × 1024 × 1024. That is five times MAX_IMG_DATA_LENGTH (1048576 = 1024 ×
          * 1024) and 80 times MAX_TEMPLATE_DATA_LENGTH (65536 = 64 × 1024).
          */
         public static final int MAX_DATA_LENGTH = 5242880;

         public static final int MAX_IMG_DATA_LENGTH = 1048576;
         /**
          * 10240 is 10 × 1024.
          */
         public static final int MAX_REPLACE_VAL_LENGTH = 10240;
        
         /**
          * FIELD_SIGNDATE, FIELD_COMPANY and FIELD_IDCARD hold the same strings as KEY_SIGNDATE,
          * KEY_COMPANY and KEY_IDCARD, so comparing against either constant gives the same result.
          */
         public static final String FIELD_SIGN = "sign";
         public static final String FIELD_SEAL = "seal";
         public static final String FIELD_COMPANY = "company";
         public static final String FIELD_SIGNDATE = "signdate";
         public static final String FIELD_IDCARD = "idcard";
        
         //json键名
         public static final String KEY_DOCID = "docid";
         public static final String KEY_PAGEID = "pageid";
         public static final String KEY_SIGNSET = "signset";
         public static final String KEY_USERID = "userid";
         public static final String KEY_EMAIL = "email";
         public static final String KEY_FIELDTYPE = "fieldtype";
         public static final String KEY_TOP = "top";
         public static final String KEY_LEFT = "left";
         public static final String KEY_WIDTH = "width";
         public static final String KEY_HEIGHT = "height";
         public static final String KEY_SIGNDATE = "signdate";
         public static final String KEY_COMPANY = "company";
         public static final String KEY_IDCARD = "idcard";
         public static final String KEY_PAGEINDEX = "pageindex";
}
