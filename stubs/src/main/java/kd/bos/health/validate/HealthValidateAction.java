// Stand-in for the platform's health check service: runs the metadata rules over every form of an app (its number, name and entity design XML) and answers what they find as a JSON array.
package kd.bos.health.validate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;

import com.alibaba.fastjson.JSON;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.health.validator.MetadataValidator;
import kd.bos.health.validator.MulBaseDataValidator;
import kd.bos.health.validator.MulTypeBaseDataValidator;
import kd.bos.health.validator.NameValidator;
import kd.bos.health.validator.NumberValidator;
import kd.bos.health.validator.QTYFieldValidator;
import kd.bos.health.validator.SubEntryEntityValidator;
import kd.bos.health.validator.UserAvatarFieldValidator;
import kd.bos.metadata.devportal.AppReader;

public class HealthValidateAction {

	private static final MetadataValidator[] VALIDATORS = { new NameValidator(), new NumberValidator(),
			new MulBaseDataValidator(), new MulTypeBaseDataValidator(), new QTYFieldValidator(),
			new SubEntryEntityValidator(), new UserAvatarFieldValidator() };

	private static final String FORMS_OF_APP = "select f.FNUMBER, l.FNAME, e.FDATA from T_META_FORMDESIGN f"
			+ " inner join T_META_ENTITYDESIGN e on e.FID = f.FENTITYID"
			+ " left join T_META_FORMDESIGN_L l on l.FID = f.FID and l.FLOCALEID = ? where f.FBIZAPPID = ? order by f.FNUMBER";

	public void validate(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String appNumber = request.getParameter("appNumber");
		String appId = AppReader.getAppIdByNumber(appNumber);
		if (appId == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("应用%s不存在。", "HealthValidateAction_0",
					"bos-health"), appNumber));
		}
		List<HealthValidateMetaData> forms = DB.query(DBRoute.meta, FORMS_OF_APP,
				new Object[] { RequestContext.get().getLang().name(), appId }, rs -> {
					List<HealthValidateMetaData> list = new ArrayList<>();
					while (rs.next()) {
						list.add(new HealthValidateMetaData(rs.getString(1), rs.getString(2),
								DocumentHelper.parseText(rs.getString(3)).getRootElement()));
					}
					return list;
				});
		List<HealthResult> results = new ArrayList<>();
		for (HealthValidateMetaData form : forms) {
			for (MetadataValidator validator : VALIDATORS) {
				List<HealthResult> found = validator.execute(form);
				if (found != null) {
					results.addAll(found);
				}
			}
		}
		ActionUtil.writeResponseJson(response, JSON.toJSONString(results));
	}
}
