/*
 * Checks the entry rows of a revision bill before it is saved, submitted or audited, and joins the
 * validation messages of the revision and quota pages into one notification. beforecheckSave checks
 * the bill on its view and gathers the state and versions of the rows' attendance files; checkSave
 * runs the row rules (dates, file, items of the right type and unit, not zero, no same item twice,
 * the file's state and sealed period, no overlap with another bill's reset) through a handler, which
 * runs them all or stops at the first broken one; checkAuditSave runs the file rules alone. Each
 * failing row gets its messages in failreason.
 */
package kd.wtc.wtte.business.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

public final class RevisionVailteUtil {
    private RevisionVailteUtil() {
    }

    /**
     * The bill needs an organisation and at least one row, else the view shows why and false is
     * returned. The rows' old fail reasons are cleared, and the state and versions of their files are
     * loaded into the request unless it has them.
     */
    public static boolean beforecheckSave(IFormView view, RevisionValiteReq req) {
        if (req.getSingleDynamicObject() != null && req.getSingleDynamicObject().get("org") == null) {
            view.showErrorNotification(RevisionKDStringHelper.attOrgEmpty());
            return false;
        }
        if (req.getRevisionVoList() == null || req.getRevisionVoList().isEmpty()) {
            view.showErrorNotification(RevisionKDStringHelper.leastOne(req.getRevisionFunEnum()));
            return false;
        }
        req.getRevisionVoList().forEach(row -> row.set("failreason", null));
        List<Long> boIds = req.getRevisionVoList().stream().map(row -> row.getLong("attfilebase.boid"))
                .filter(boId -> boId != 0L).distinct().collect(Collectors.toList());
        if (req.getAttStateInfoMap() == null) {
            req.setAttStateInfoMap(AttStateInfoService.getInstance().queryAttStateInfoByBoid(boIds).stream()
                    .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, state -> state, (a, b) -> b)));
        }
        if (req.getAttFileBaseInfo() == null) {
            req.setAttFileBaseInfo(RevisionHelp.queryAttFileBaseData(boIds));
        }
        return true;
    }

    /**
     * Runs every row rule through the handler. Each broken rule's message goes to errMsg with its row
     * number (the list only collects them; the list page hands an empty one), and the row keeps its
     * messages in failreason. False when any row fails.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean checkSave(RevisionValiteReq req, List errMsg, AbstractValiteHandler handler) {
        List<Function<DynamicObject, String>> rules = new ArrayList<>(rowRules(req.getRevisionFunEnum()));
        rules.addAll(fileRules(req));
        return check(req, errMsg, handler, rules);
    }

    /** As checkSave, with the rules that can change after the save alone: the file's state and sealed period. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean checkAuditSave(RevisionValiteReq req, List errMsg, AbstractValiteHandler handler) {
        return check(req, errMsg, handler, fileRules(req));
    }

    /** The messages, each once, in the order they came, one per line. */
    public static String getErrorMsg(List<String> errMsgList) {
        return String.join("\n", new LinkedHashSet<>(errMsgList));
    }

    /** The messages, each once, in their natural order, one per line. */
    public static String getSortErrorMsg(List<String> errMsgList) {
        return String.join("\n", new TreeSet<>(errMsgList));
    }

    private static boolean check(RevisionValiteReq req, List<String> errMsg, AbstractValiteHandler handler,
            List<Function<DynamicObject, String>> rules) {
        boolean pass = true;
        List<DynamicObject> rows = req.getRevisionVoList();
        for (int i = 0; i < rows.size(); i++) {
            List<String> messages = handler.valite(rows.get(i), rules);
            if (!messages.isEmpty()) {
                pass = false;
                rows.get(i).set("failreason", String.join(";", messages));
                for (String message : messages) {
                    errMsg.add(RevisionKDStringHelper.rowError(i + 1, message));
                }
            }
        }
        return pass;
    }

    private static List<Function<DynamicObject, String>> rowRules(RevisionFunEnum fun) {
        boolean move = fun != null && "move".equals(fun.getKey());
        List<Function<DynamicObject, String>> rules = new ArrayList<>();
        rules.add(row -> row.getDate("startdate") == null || row.getDate("enddate") == null
                ? RevisionKDStringHelper.dateEmpty() : null);
        rules.add(row -> row.getDate("startdate") != null && row.getDate("enddate") != null
                && row.getDate("startdate").after(row.getDate("enddate")) ? RevisionKDStringHelper.startAfterEnd() : null);
        rules.add(row -> row.get("attfilebase") == null ? RevisionKDStringHelper.emptyAttFileBase() : null);
        rules.add(row -> items(row, "attitem").isEmpty() ? RevisionKDStringHelper.emptyAttItem() : null);
        rules.add(row -> itemError(items(row, "attitem"), false));
        if (move) {
            rules.add(row -> items(row, "attitemto").isEmpty() ? RevisionKDStringHelper.emptyAttItemTo() : null);
            rules.add(row -> itemError(items(row, "attitemto"), true));
            rules.add(row -> bothItems(row) && !Objects.equals(row.getString("attitem.unit"),
                    row.getString("attitemto.unit")) ? RevisionKDStringHelper.notSameUnit() : null);
            rules.add(row -> bothItems(row) && row.getLong("attitem.boid") == row.getLong("attitemto.boid")
                    ? RevisionKDStringHelper.sameItem() : null);
        }
        if (fun != null && "trim".equals(fun.getKey())) {
            rules.add(row -> row.getBigDecimal("value").signum() == 0 ? RevisionKDStringHelper.notZero() : null);
        }
        return rules;
    }

    private static boolean bothItems(DynamicObject row) {
        return row.get("attitem") != null && row.get("attitemto") != null;
    }

    /** The type rules of the items: not of type 3, not original, savable, enabled. */
    private static String itemError(List<DynamicObject> items, boolean to) {
        for (DynamicObject item : items) {
            if ("3".equals(item.getString("itemtype"))) {
                return to ? RevisionKDStringHelper.attitemTypeToError() : RevisionKDStringHelper.attitemTypeError();
            }
            if (item.getBoolean("isorginattitem")) {
                return to ? RevisionKDStringHelper.orginAttitemToError() : RevisionKDStringHelper.orginAttitemError();
            }
            if (!item.getBoolean("issave")) {
                return to ? RevisionKDStringHelper.saveAttitemToError() : RevisionKDStringHelper.saveAttitemError();
            }
            if (!item.getBoolean("enable")) {
                return to ? RevisionKDStringHelper.valiteAttitemTo() : RevisionKDStringHelper.valiteAttitem();
            }
        }
        return null;
    }

    /**
     * The file has a usable version covering the row's dates, its attendance is not sealed on or after
     * the row's start, and no reset of another bill covers the same file, item and days.
     */
    private static List<Function<DynamicObject, String>> fileRules(RevisionValiteReq req) {
        List<Function<DynamicObject, String>> rules = new ArrayList<>();
        rules.add(row -> {
            long boId = row.getLong("attfilebase.boid");
            Date start = row.getDate("startdate");
            Date end = row.getDate("enddate");
            if (boId == 0L) {
                return null;
            }
            List<DynamicObject> usable = req.getAttFileBaseInfo().stream()
                    .filter(file -> file.getLong("boid") == boId && "0".equals(file.getString("usablestatus")))
                    .collect(Collectors.toList());
            if (usable.isEmpty()) {
                return RevisionKDStringHelper.attFileDisable();
            }
            return start == null || end == null || usable.stream().anyMatch(file -> !file.getDate("bsed").after(start)
                    && !file.getDate("bsled").before(end)) ? null : RevisionKDStringHelper.attFileOutOfRange();
        });
        rules.add(row -> {
            AttStateInfoBO state = req.getAttStateInfoMap().get(row.getLong("attfilebase.boid"));
            Date start = row.getDate("startdate");
            return state != null && state.getStorageTo() != null && start != null && !start.after(state.getStorageTo())
                    ? RevisionKDStringHelper.sealed(state.getStorageTo()) : null;
        });
        rules.add(row -> {
            if (row.getDate("startdate") == null || row.getDate("enddate") == null) {
                return null;
            }
            List<Map<String, Object>> resets = req.getResetMapList() == null ? Collections.emptyList()
                    : req.getResetMapList();
            Set<Object> itemBoIds = RevisionHelp.getAttItemIds(row);
            return resets.stream().filter(reset -> Objects.equals(reset.get("entryentity.attfilebase.boid"),
                    row.getLong("attfilebase.boid"))
                    && itemBoIds.contains(((Number) reset.get("entryentity.attitem.fbasedataid.boid")).longValue())
                    && WTCDateUtils.hasIntersectionLCRC((Date) reset.get("entryentity.startdate"),
                            (Date) reset.get("entryentity.enddate"), row.getDate("startdate"), row.getDate("enddate")))
                    .map(reset -> RevisionKDStringHelper.resetConflict(String.valueOf(reset.get("number"))))
                    .findFirst().orElse(null);
        });
        return rules;
    }

    /** The items of the field: one basedata, or the items of a multi-basedata collection. */
    private static List<DynamicObject> items(DynamicObject row, String field) {
        Object value = row.get(field);
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(entry -> entry.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull).collect(Collectors.toList());
        }
        return value == null ? Collections.emptyList() : Collections.singletonList((DynamicObject) value);
    }
}
