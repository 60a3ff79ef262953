// Stand-in for the host platform's HR core bill plug-in base.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
