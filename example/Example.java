import com.ft.cloudsign.CloudsignApi;
import com.ft.cloudsign.util.JsonHelper;
import com.ft.cloudsign.util.pdf.PdfSignUtil;

/**
 * Example: inits against the stand-in signing server with its default app, adds an HTML template,
 * makes a contract from it, uploads the PDF given on the command line, lists contracts and
 * downloads the uploaded one to a file, printing each answer.
 * Arguments: PDF file [download file, default contract.pdf] [server URL, default http://127.0.0.1:8090/]
 */
public class Example {

	/**
	 * args[0] is required; the download path and server URL fall back to the defaults named above.
	 */
	public static void main(String[] args) throws Exception {
		String out = args.length > 1 ? args[1] : "contract.pdf";
		String url = args.length > 2 ? args[2] : "http://127.0.0.1:8090/";
		System.out.println("init: " + CloudsignApi.init("demo-app", "00112233445566778899AABBCCDDEEFF", url));

		// The millisecond suffix gives each run a new template name.
		String template = "example-" + System.currentTimeMillis();
		System.out.println("addHtmlTemplate: " + CloudsignApi.addHtmlTemplate(template, "<p>甲方：${partyA}</p><p>乙方：${partyB}</p>"));
		System.out.println("createContractByTemplate: "
				+ CloudsignApi.createContractByTemplate(template, "{\"partyA\":\"张三\",\"partyB\":\"李四\"}", "租赁合同"));

		String uploaded = CloudsignApi.uploadContract(PdfSignUtil.readFile(args[0]), "pdf", "{}");
		System.out.println("uploadContract: " + uploaded);
		System.out.println("contractList: " + CloudsignApi.contractList(0, 10, 0));

		// The number to download comes from the upload answer, not from the list.
		String contractnum = JsonHelper.getSDKObject(uploaded).getContractnum();
		System.out.println("downloadContract " + contractnum + " to " + out + ": " + CloudsignApi.downloadContract(contractnum, out));
	}
}
