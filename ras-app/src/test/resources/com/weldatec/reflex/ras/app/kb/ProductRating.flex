/*
 * Flex rule of the products: the product's aggregated rating is its worst result, a decline before
 * the extra with the highest extra mortality before standard; without results it is standard.
 */
function ProductRating() {
    var severity = { Standard: 0, Extra: 1, Decline: 2 };

    function extraMortality(result) {
        var attribute = result.getAttributeWithName("ExtraMortality");
        return attribute == null ? 0 : attribute.getValue().doubleValue();
    }

    function isWorse(result, than) {
        var difference = severity[result.getResultType()] - severity[than.getResultType()];
        return difference > 0 || (difference == 0 && extraMortality(result) > extraMortality(than));
    }

    return {
        getType: function () {
            return "CombinationRule";
        },
        selection: function (result) {
            return severity[result.getResultType()] !== undefined;
        },
        condition: function (results, riskProfile) {
            return true;
        },
        computation: function (results, riskProfile) {
            var worst = null;
            for (var i = 0; i < results.length; i++) {
                if (worst == null || isWorse(results[i], worst)) {
                    worst = results[i];
                }
            }
            executionScope.assignAggregatedResult(worst == null
                ? aggregatedResultFactory.generateResult("Standard", executionScope)
                : aggregatedResultFactory.generateResultFrom(worst, executionScope));
        }
    };
}
