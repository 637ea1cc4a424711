package com.ft.cloudsign;

import static com.ft.cloudsign.StandIn.ok;
import static com.ft.cloudsign.StandIn.result;
import static org.junit.Assert.assertEquals;

import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.SDKObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class TemplateTest extends StandIn {

	/** 只含word/document.xml的docx，每行一个w:p */
	public static byte[] docx(String... lines) throws Exception {
		StringBuilder xml = new StringBuilder("<w:document><w:body>");
		for (String line : lines) {
			xml.append("<w:p><w:r><w:t xml:space=\"preserve\">").append(line).append("</w:t></w:r></w:p>");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("word/document.xml"));
		zip.write(xml.append("</w:body></w:document>").toString().getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	@Test
	public void htmlTemplateAddEditDelete() {
		ok(CloudsignApi.addHtmlTemplate("租赁合同", "<p>${partyA}</p>"));
		assertEquals(1, result(CloudsignApi.addHtmlTemplate("租赁合同", "<p>again</p>")));
		ok(CloudsignApi.editHtmlTemplate("租赁合同", "<p>${partyB}</p>"));
		assertEquals(1, result(CloudsignApi.editHtmlTemplate("unknown", "<p/>")));
		ok(CloudsignApi.delHtmlTemplate("租赁合同"));
		assertEquals(1, result(CloudsignApi.delTemplate("租赁合同")));
	}

	@Test
	public void wordTemplateAddEdit() throws Exception {
		ok(CloudsignApi.addWordTemplate("word", docx("${partyA}")));
		assertEquals(92, result(CloudsignApi.addWordTemplate("notdocx", "plain text".getBytes())));
		ok(CloudsignApi.editWordTemplate("word", docx("${partyB}")));
		assertEquals(1, result(CloudsignApi.editWordTemplate("unknown", docx("x"))));
		ok(CloudsignApi.delTemplate("word"));
	}

	@Test
	public void templateListPagesAndFilters() throws Exception {
		for (int i = 1; i <= 3; i++) {
			ok(CloudsignApi.addHtmlTemplate("html" + i, "<p>" + i + "</p>"));
		}
		ok(CloudsignApi.addWordTemplate("word", docx("w")));
		SDKObject page = JsonHelper.getSDKObject(CloudsignApi.templateList(0, 2, 0));
		assertEquals(3, page.getTemplateCnt());
		assertEquals("html1", page.getTemplateList().get(0).getTemplatename());
		page = JsonHelper.getSDKObject(CloudsignApi.templateList(1, 2, 0));
		assertEquals(1, page.getTemplateList().size());
		assertEquals("html3", page.getTemplateList().get(0).getTemplatename());
		page = JsonHelper.getSDKObject(CloudsignApi.templateList(0, 10, 1));
		assertEquals(1, page.getTemplateCnt());
		assertEquals("word", page.getTemplateList().get(0).getTemplatename());
	}
}
