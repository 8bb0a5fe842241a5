// Stand-in for the platform's code rule service: no numbering rules are set up here, so a number is a unique id, and numbers taken back are given again first.
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class CodeRuleServiceImpl implements ICodeRuleService {

	private final Map<String, Deque<String>> recycled = new ConcurrentHashMap<>();

	@Override
	public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
		Deque<String> numbers = recycled.get(entityNumber);
		String number = numbers == null ? null : numbers.pollFirst();
		return number != null ? number : String.valueOf(DB.genGlobalLongId());
	}

	@Override
	public void recycleBatchNumber(String entityNumber, DynamicObject[] dataEntities, String orgId, String[] numbers) {
		if (numbers != null) {
			recycled.computeIfAbsent(entityNumber, k -> new ConcurrentLinkedDeque<>()).addAll(Arrays.asList(numbers));
		}
	}

	@Override
	public List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber) {
		return new ArrayList<>();
	}
}
