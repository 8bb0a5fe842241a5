package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONArray;

/**
 * Excel 数据读取：把文件服务中的一个 Excel 文件读成行的数组，每行为单元格值的数组
 */
interface KDExcelReader {

	JSONArray read(String filePath);
}
