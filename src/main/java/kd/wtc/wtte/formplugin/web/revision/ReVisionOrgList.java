/*
 * Shared base of the revision list plugins. It is the quota detail list base under the revision
 * package's name: the organisation filter default follows the user's last search, then the
 * jumpOrgId show parameter, then the list's default organisation.
 */
package kd.wtc.wtte.formplugin.web.revision;

import kd.wtc.wtte.formplugin.web.quota.QuotaDetailOrgList;

/**
 * Description:多维度调整列表插件的通用父类
 */
public class ReVisionOrgList extends QuotaDetailOrgList {
}
