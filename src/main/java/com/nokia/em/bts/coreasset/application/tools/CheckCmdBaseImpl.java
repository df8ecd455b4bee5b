package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CheckCmdBaseImpl extends ToolImpl {
	
	public CheckCmdBaseImpl(String outputRoot){
		super(outputRoot);
	}
	
	/**
	 * Get tool name.
	 * 
	 * @return String tool name.
	 * 
	 */
	@Override
	public abstract String getName();
	
	/**
	 * Get the validation tool version number.
	 * 
	 * @return String version string.
	 * 
	 */
	@Override
	public abstract String getVersion();
	
	/**
	 * Get File tag or prefix.
	 * 
	 * @return String filetag prefix.
	 * 
	 */
	@Override
	public abstract String getFileTag();
	
	/**
	 * Get the details of all collected feedback results.
	 * 
	 * @return String details string.
	 * 
	 */
	@Override
	public String getDetails() {
		StringBuffer sb = new StringBuffer();
		for(Iterator<FeedbackResult> i = feedbacks.iterator(); i.hasNext(); ){
			FeedbackResult r = i.next();
			sb.append(formatResult(r));
		}
		return sb.toString();
	}
	
	private List<FeedbackResult> feedbacks = new ArrayList<FeedbackResult>();

	private static final String[] labels;
	static {
		// each literal is XORed with a rolling five-character key
		String[] literals = { "", "" };
		String[] decoded = new String[literals.length];
		for (int position = 0; position < literals.length; position++) {
			char[] arr = literals[position].toCharArray();
			int last = 0, n = arr.length;
			while (last < n) {
				arr[last] ^= (last % 5) == 0 ? 0x2E :
						     (last % 5) == 1 ? 0x53 :
						     (last % 5) == 2 ? 0x36 :
						     (last % 5) == 3 ? 0x7E : 0x68;
				last++;
			}
			decoded[position] = new String(arr).intern();
		}
		labels = decoded;
	
	}
	
	private String formatResult(FeedbackResult r) {
		StringBuffer sb = new StringBuffer();
		sb.append(labels[0]).append(r.getMessage()).append("").append(lineSeparator);
		sb.append(lineSeparator).append(r.getName()).append(lineSeparator);
		sb.append(lineSeparator);
		return sb.toString();
	}
	
	/**
	 * Get report name.
	 * 
	 * @return String report name string.
	 * 
	 */
	@Override
	public String getResultName(){
		if(feedbacks.size() > 0){
			FeedbackResult r = feedbacks.get(0);
			return r.getName();
		}
		return labels[1];
	}
	
	/**
	 * Create the tool entity.
	 * 
	 */
	@Override
	protected abstract ToolBase createTool();
	
	/**
	 * Handle result of tool specifying the result as feedback. 
	 * 
	 * @param result feedback result
	 */
	@Override
	protected void handleResult(OperationResult result){
		// Results of this tool are always feedback results.
		feedbacks.add((FeedbackResult) result);
	}


}
